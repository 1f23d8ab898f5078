/*
 * Turns a file finder XML configuration into a FileFinderRegistry. build(File) opens the file,
 * build(InputStream) parses it with a DOM parser and always closes the stream, and build(Document)
 * walks the root's direct children. Each file_finder child is read by parseFileFinderNode, whose
 * getters pick up its name and version attributes and its description, hint, class, isLocal and
 * authentication children. Each priority child becomes a list of entry names. Every result goes
 * into the single registry this builder holds, which getRegistry returns once build has run.
 */
package jpl.mipl.mars.viewer.finder.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import jpl.mipl.io.util.DOMutils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FileFinderRegistryBuilder {

	/**
	 * Shared helper that getNodeValue delegates to for every element text value read from the
	 * document.
	 */
	protected DOMutils _domUtils = new DOMutils();
	/**
	 * Created once per builder, so calling build more than once adds to the same registry rather
	 * than starting a fresh one.
	 */
	protected FileFinderRegistry _registry = new FileFinderRegistry();

	/**
	 * Factory for outside code; the constructor is protected, so only this package and subclasses
	 * can call it directly.
	 */
	public static FileFinderRegistryBuilder builder() {
		return new FileFinderRegistryBuilder();
	}

	protected FileFinderRegistryBuilder() {
	}

	public FileFinderRegistry getRegistry() {
		return _registry;
	}

	/**
	 * A file that cannot be opened surfaces as IllegalArgumentException carrying the original
	 * message; otherwise the opened stream goes to build(InputStream), which closes it.
	 */
	public void build(File f) {
		InputStream inStream = null;
		try {
			inStream = new FileInputStream(f);
		} catch (FileNotFoundException e) {
			throw (new IllegalArgumentException(e.getMessage()));
		}
		build(inStream);
	}

	/**
	 * Takes ownership of the stream: it is closed whether parsing and registry building succeed or
	 * fail, so callers must not read from it afterwards.
	 */
	public void build(InputStream is) {
		InputStream inStream = is;
		Document doc = null;

		try {
			// Any failure from here through parse is caught by the generic catch below, including
			// a ParserConfigurationException from a parser that rejects one of the features set
			// next.
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities from the configuration document.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			doc = db.parse(inStream);
		} catch (Exception e) {
			try {
				// The finally block further down is not reached on this path, so the stream is
				// closed here before rethrowing; a close failure is ignored so that the parse
				// error is the one reported.
				inStream.close();
			} catch (IOException ioe) {
			}
			// Only the message is kept, so callers see a plain RuntimeException whatever the
			// parser threw.
			throw new RuntimeException(e.getMessage());
		}

		try {
			// The finally block closes the stream even if building the registry throws.
			build(doc);
		} finally {
			try {
				inStream.close();
			} catch (IOException e) {
				System.err
						.println("Warning: Error occurred while attempting to close finder config stream.");
			}
		}
	}

	/**
	 * Only the root's direct element children are examined, with names matched case-insensitively,
	 * and any other element name is skipped. Children are handled in document order, so finders
	 * reach the registry in the order they appear and each priority element calls setPriorityList
	 * in turn.
	 */
	protected void build(Document doc) {
		Element rootElement = doc.getDocumentElement();

		NodeList children = rootElement.getChildNodes();
		String nodeName;

		int numChildren = children.getLength();
		for (int i = 0; i < numChildren; i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				nodeName = child.getNodeName();
				if (nodeName.equalsIgnoreCase("file_finder")) {
					FileFinderInfo info = parseFileFinderNode((Element) child);
					// parseFileFinderNode returns null when a required field is missing, so that
					// finder is left out without any error.
					if (info != null) {
						_registry.addFileFinderInfo(info);
					}
				} else if (nodeName.equalsIgnoreCase("priority")) {
					List priorityList = parsePriorityNode((Element) child);
					if (priorityList != null) {
						_registry.setPriorityList(priorityList);
					}
				}
			}
		}
	}

	/**
	 * Builds a finder description only when name, description, version and class are all
	 * non-empty; hint may be null, and isLocal and the authentication info always have values.
	 * Example: a file_finder with no version attribute gets "" from getAttribute (the DOM result
	 * for an absent attribute), fails the check, and null is returned.
	 */
	protected FileFinderInfo parseFileFinderNode(Element e) {
		if (e == null) {
			return null;
		}

		FileFinderInfo ffi = null;

		String name = getFileFinderName(e);
		String description = getFileFinderDescription(e);
		String hint = getFileFinderHint(e);
		String version = getFileFinderVersion(e);
		String classname = getFileFinderClassname(e);
		boolean isLocal = getFileFinderIsLocal(e);
		AuthenticatorInfo authInfo = getFileFinderAuthInfo(e);

		if (name != null && !name.equals("") && description != null
				&& !description.equals("") && version != null
				&& !version.equals("") && classname != null
				&& !classname.equals("")) {
			ffi = new FileFinderInfoImpl(name, classname, description, hint,
					version, isLocal, authInfo);

			parseProperties(e);
		}

		return ffi;
	}

	/**
	 * Returns the properties parsed from the first direct child named exactly "properties" (a
	 * case-sensitive match), or null when there is none; the loop stops at the first match.
	 */
	protected Properties getProperties(Element e) {
		Properties props = null;

		NodeList children = e.getChildNodes();
		String nodeName;

		int numChildren = children.getLength();
		boolean propertiesFound = false;

		for (int i = 0; i < numChildren && !propertiesFound; i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				nodeName = child.getNodeName();
				if (nodeName.equals("properties")) {
					propertiesFound = true;
					props = parseProperties((Element) child);
				}
			}
		}

		return props;
	}

	/**
	 * Each direct property child adds its name attribute as key and its text as value. A repeated
	 * name overwrites the earlier value, and a property whose text value is null is skipped.
	 */
	protected Properties parseProperties(Element e) {
		Properties props = new Properties();

		NodeList children = e.getChildNodes();
		String nodeName;

		int numChildren = children.getLength();
		for (int i = 0; i < numChildren; i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				nodeName = child.getNodeName();
				if (nodeName.equalsIgnoreCase("property")) {
					Element ce = (Element) child;
					String key = ce.getAttribute("name");
					String value = getNodeValue(child);

					if (key != null && value != null) {
						props.setProperty(key, value);
					}
				}
			}
		}

		return props;
	}

	/**
	 * Collects the name attribute of each direct child named exactly "entry", keeping document
	 * order and duplicates; the returned list is never null but may be empty.
	 */
	protected List parsePriorityNode(Element e) {
		List priorityList = new ArrayList();

		NodeList children = e.getChildNodes();
		String nodeName;

		int numChildren = children.getLength();
		for (int i = 0; i < numChildren; i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				nodeName = child.getNodeName();
				if (nodeName.equals("entry")) {
					String entryName = ((Element) child).getAttribute("name");
					if (entryName != null) {
						priorityList.add(entryName);
					}
				}
			}
		}

		return priorityList;
	}

	protected String getFileFinderName(Element e) {
		return e.getAttribute("name");
	}

	/**
	 * Defaults to true when there is no isLocal child. The first isLocal child with a non-null
	 * value decides through Boolean.parseBoolean: "TRUE" gives true, while "yes" or "1" gives
	 * false.
	 */
	protected boolean getFileFinderIsLocal(Element e) {
		boolean result = true;
		String isLocalS = null;

		NodeList children = e.getChildNodes();
		String nodeName;

		int numChildren = children.getLength();
		for (int i = 0; i < numChildren && isLocalS == null; i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				nodeName = child.getNodeName();
				if (nodeName.equalsIgnoreCase("isLocal")) {
					isLocalS = getNodeValue(child);
				}
			}
		}
		if (isLocalS != null) {
			result = Boolean.parseBoolean(isLocalS);
		}
		return result;
	}
	
	
	/**
	 * Get the authentication information object for a file finder
	 * 
	 * @param e the element to process for authentication info.
	 * @return an object that describes the authentication info.
	 */
	protected AuthenticatorInfo getFileFinderAuthInfo(Element e) {
		// Only authentication elements that are direct children of the finder are read, along with
		// urlPattern elements directly inside them.
		AuthenticatorInfo result = null;
		String urlPattern = null;

		NodeList children = e.getChildNodes();
		String nodeName;

		/*
		 * Look through every authentication node of the file finder; the last
		 * URL pattern found wins.
		 */
		int numChildren = children.getLength();
		for (int i = 0; i < numChildren; i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				nodeName = child.getNodeName();
				if (nodeName.equalsIgnoreCase("authentication")) {
					Element authNode = (Element) child;

					/* 
					 * Grab the URL pattern for the auth info.
					 */
					NodeList authChildren = authNode.getChildNodes();
					int numAuthChildren = authChildren.getLength();
					for (int j = 0; j < numAuthChildren; j++) {
						Node authChild = authChildren.item(j);
						if (authChild.getNodeType() == Node.ELEMENT_NODE) {
							nodeName = authChild.getNodeName();
							if (nodeName.equalsIgnoreCase("urlPattern")) {
								urlPattern = getNodeValue(authChild);
							}
						}
					}
				}
			}
		}
		
		// The result is never null: a missing or empty pattern yields the no-argument
		// AuthenticatorInfo.
		if(urlPattern != null && urlPattern.length() > 0) {
			result = new AuthenticatorInfo(urlPattern);
		}
		else {
			result = new AuthenticatorInfo();
		}

		return result;
	}

	protected String getFileFinderVersion(Element e) {
		return e.getAttribute("version");
	}

	/**
	 * Returns the text of the first direct description child whose value is non-null, or null if
	 * there is none; the loop ends as soon as one is found.
	 */
	protected String getFileFinderDescription(Element e) {
		String description = null;

		NodeList children = e.getChildNodes();
		String nodeName;

		int numChildren = children.getLength();
		for (int i = 0; i < numChildren && description == null; i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				nodeName = child.getNodeName();
				if (nodeName.equalsIgnoreCase("description")) {
					description = getNodeValue(child);
				}
			}
		}

		return description;
	}

	/**
	 * Uses the same first-match search; the hint is optional, so a null result here does not
	 * reject the finder.
	 */
	protected String getFileFinderHint(Element e) {
		String hint = null;

		NodeList children = e.getChildNodes();
		String nodeName;

		int numChildren = children.getLength();
		for (int i = 0; i < numChildren && hint == null; i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				nodeName = child.getNodeName();
				if (nodeName.equalsIgnoreCase("hint")) {
					hint = getNodeValue(child);
				}
			}
		}

		return hint;
	}

	/**
	 * Uses the same first-match search for the class child; a null or empty result makes
	 * parseFileFinderNode reject the finder.
	 */
	protected String getFileFinderClassname(Element e) {
		String classname = null;

		NodeList children = e.getChildNodes();
		String nodeName;

		int numChildren = children.getLength();
		for (int i = 0; i < numChildren && classname == null; i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				nodeName = child.getNodeName();
				if (nodeName.equalsIgnoreCase("class")) {
					classname = getNodeValue(child);
				}
			}
		}

		return classname;
	}

	/**
	 * All element text in this class is read through here, so a change in how DOMutils extracts
	 * text changes every such parsed value.
	 */
	public String getNodeValue(Node n) {
		return _domUtils.getNodeValue(n);
	}

	/**
	 * Writes the registry's contents to standard output through its testDump method.
	 */
	public void dump() {
		_registry.testDump(System.out);
	}

	/**
	 * Standalone check that builds a registry from a fixed local file and prints it; build errors
	 * propagate out of main.
	 */
	public static void main(String[] args) {
		File file = new File("/Users/user/Desktop/filefinder.xml");
		System.out.print("Creating new builder...");
		FileFinderRegistryBuilder builder = FileFinderRegistryBuilder.builder();
		System.out.println("done.");
		System.out.print("Parsing file " + file.getAbsolutePath() + "...");
		builder.build(file);
		System.out.println("done.");
		builder.dump();
	}
}
