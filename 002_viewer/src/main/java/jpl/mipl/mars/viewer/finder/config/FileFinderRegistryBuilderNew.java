/*
 * Turns a file finder XML configuration whose root groups its entries into wrapper elements into a
 * FileFinderRegistry. build(File) and build(InputStream) open, parse and close the input.
 * build(Document) then dispatches each direct root child by name. A file_finders wrapper has its
 * file_finder children parsed by parseFileFinderNode and added to the registry, and a priority
 * element supplies the priority list. The finder_families and virtual_file_finders wrappers go to
 * handlers that leave the registry unchanged. All results go into the single registry this builder
 * holds, which getRegistry returns.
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

public class FileFinderRegistryBuilderNew {

	/**
	 * Root-level wrapper name; file_finder elements are read only when they sit directly inside
	 * it.
	 */
	public static final String ELEMENT_FILE_FINDERS = "file_finders";
	/**
	 * Matched case-insensitively against each child of a file_finders wrapper.
	 */
	public static final String ELEMENT_FILE_FINDER = "file_finder";

	/**
	 * Root-level wrapper whose node is passed to processFinderFamiliesNode.
	 */
	public static final String ELEMENT_FINDER_FAMILIES = "finder_families";
	public static final String ELEMENT_FINDER_FAMILY = "finder_family";
	
	/**
	 * Root-level wrapper whose node is passed to processVirtualFinderFindersNode.
	 */
	public static final String ELEMENT_VIRTUAL_FILE_FINDERS = "virtual_file_finders";
	public static final String ELEMENT_VIRTUAL_FILE_FINDER = "virtual_file_finder";
	public static final String ELEMENT_FINDERS = "finders";
	public static final String ELEMENT_FINDER = "finder";
	
	/**
	 * Root-level element handled by parsePriorityNode, which compares its children against the
	 * literal "entry" case-sensitively.
	 */
	public static final String ELEMENT_PRIORITY = "priority";
	public static final String ELEMENT_ENTRY = "entry";
	
	

	/**
	 * Shared helper that getNodeValue delegates to for every element text value.
	 */
	protected DOMutils _domUtils = new DOMutils();
	/**
	 * Created once per builder, so repeated build calls accumulate into the same registry.
	 */
	protected FileFinderRegistry _registry = new FileFinderRegistry();

	/**
	 * Factory for outside code; the protected constructor limits direct construction to this
	 * package and subclasses.
	 */
	public static FileFinderRegistryBuilderNew builder() {
		return new FileFinderRegistryBuilderNew();
	}

	protected FileFinderRegistryBuilderNew() {
	}

	public FileFinderRegistry getRegistry() {
		return _registry;
	}

	/**
	 * A file that cannot be opened becomes IllegalArgumentException with the original message;
	 * otherwise build(InputStream) takes the stream and closes it.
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
	 * Takes ownership of the stream and closes it on every path, success or failure, so the caller
	 * must not reuse it.
	 */
	public void build(InputStream is) {
		InputStream inStream = is;
		Document doc = null;

		try {
			// Any failure from here through parse is caught below, including a
			// ParserConfigurationException from a parser that rejects one of the features set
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
				// The finally block below is skipped on this path, so the stream is closed here; a
				// close error is swallowed so the parse error is the one reported.
				inStream.close();
			} catch (IOException ioe) {
			}
			// Only the message survives, so every parse or setup failure reaches callers as a
			// plain RuntimeException.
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

	
	/*
	 * The presence of the main elements of the file finder configuration is not
	 * checked; elements that are missing are simply skipped.
	 */
	protected void build(Document doc) {
		// Root children are dispatched in document order with case-insensitive names, so two
		// file_finders wrappers both contribute finders, and each priority element calls
		// setPriorityList in turn.
		Element rootElement = doc.getDocumentElement();

		NodeList children = rootElement.getChildNodes();
		String nodeName;

		Node child;
		int numChildren = children.getLength();
		for (int i = 0; i < numChildren; i++) {
			child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				nodeName = child.getNodeName();
				if (nodeName.equalsIgnoreCase(ELEMENT_FILE_FINDERS)) {
					processFileFindersNode(child);
				}
				else if(nodeName.equalsIgnoreCase(ELEMENT_FINDER_FAMILIES)) {
					processFinderFamiliesNode(child);
				}
				else if(nodeName.equalsIgnoreCase(ELEMENT_VIRTUAL_FILE_FINDERS)) {
					processVirtualFinderFindersNode(child);
				}
				else if (nodeName.equalsIgnoreCase(ELEMENT_PRIORITY)) {
					List priorityList = parsePriorityNode((Element) child);
					if (priorityList != null) {
						_registry.setPriorityList(priorityList);
					}
				}
			}
		}
	}
	
	/**
	 * Checks the name of every child node, text and comment nodes included; their DOM names begin
	 * with '#', so they never match, and the instanceof test ensures only elements are cast and
	 * parsed.
	 */
	protected void processFileFindersNode(Node fileFindersNode) {
		NodeList children = fileFindersNode.getChildNodes();
		String nodeName;

		Node child;
		int numChildren = children.getLength();
		for (int i = 0; i < numChildren; i++) {
			child = children.item(i);
			nodeName = child.getNodeName();
			if(nodeName.equalsIgnoreCase(ELEMENT_FILE_FINDER)) {
				if(child instanceof Element) {
					FileFinderInfo info = parseFileFinderNode((Element) child);
					// A null from parseFileFinderNode means a required field was missing; that
					// finder is skipped without any error.
					if (info != null) {
						_registry.addFileFinderInfo(info);
					}
				}
			}
		}
	}
	
	/* Finder families are not processed yet. */
	protected void processFinderFamiliesNode(Node finderFamiliesNode) {
		
	}
	
	/* Virtual file finders are not processed yet. */
	protected void processVirtualFinderFindersNode(Node virtualFinderFindersNode) {
		
	}

	/**
	 * Builds a finder description only when name, description, version and class are all
	 * non-empty, while hint may be null. Example: a file_finder with name and version attributes
	 * but no class child gets null from getFileFinderClassname, so null is returned and nothing is
	 * registered.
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
	 * Returns properties from the first direct child named exactly "properties" (case-sensitive),
	 * or null if there is none; the search stops at the first match.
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
	 * Each direct property child maps its name attribute to its text value; later duplicates
	 * overwrite earlier ones, and entries whose value is null are skipped.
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
	 * Gathers the name attribute of each direct entry child in document order, duplicates
	 * included; the returned list is never null but may be empty.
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
	 * Defaults to true without an isLocal child; otherwise the first non-null value decides
	 * through Boolean.parseBoolean, so "True" gives true and "no" or "0" gives false.
	 */
	protected boolean getFileFinderIsLocal(Element e) {
		boolean result = true;
		String isLocalS = null;

		NodeList children = e.getChildNodes();
		String nodeName;

		Node child;
		int numChildren = children.getLength();
		for (int i = 0; i < numChildren && isLocalS == null; i++) {
			child = children.item(i);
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
		// Reads only authentication elements that are direct children of the finder and urlPattern
		// elements directly inside them.
		AuthenticatorInfo result = null;
		String urlPattern = null;

		NodeList children = e.getChildNodes();
		String nodeName;

		/*
		 * Look through every authentication node of the file finder; the last
		 * URL pattern found wins.
		 */
		Node child;
		int numChildren = children.getLength();
		for (int i = 0; i < numChildren; i++) {
			child = children.item(i);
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
		
		// A missing or empty pattern still produces an AuthenticatorInfo, built with the
		// no-argument constructor, so callers never receive null.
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
	 * Returns the first non-null description text among direct children, or null; the loop stops
	 * once one is found.
	 */
	protected String getFileFinderDescription(Element e) {
		String description = null;

		NodeList children = e.getChildNodes();
		String nodeName;

		Node child;
		int numChildren = children.getLength();
		for (int i = 0; i < numChildren && description == null; i++) {
			child = children.item(i);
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
	 * Uses the same first-match search; hint is optional, so null here does not reject the finder.
	 */
	protected String getFileFinderHint(Element e) {
		String hint = null;

		NodeList children = e.getChildNodes();
		String nodeName;

		Node child;
		int numChildren = children.getLength();
		for (int i = 0; i < numChildren && hint == null; i++) {
			child = children.item(i);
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
	 * Uses the same first-match search for class; a null or empty result causes
	 * parseFileFinderNode to reject the finder.
	 */
	protected String getFileFinderClassname(Element e) {
		String classname = null;

		NodeList children = e.getChildNodes();
		String nodeName;

		Node child;
		int numChildren = children.getLength();
		for (int i = 0; i < numChildren && classname == null; i++) {
			child = children.item(i);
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
	 * All element text in this class is read through here, so a change in DOMutils text extraction
	 * affects every such parsed value.
	 */
	public String getNodeValue(Node n) {
		return _domUtils.getNodeValue(n);
	}

	/**
	 * Prints the registry's contents to standard output through testDump.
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
		FileFinderRegistryBuilderNew builder = FileFinderRegistryBuilderNew.builder();
		System.out.println("done.");
		System.out.print("Parsing file " + file.getAbsolutePath() + "...");
		builder.build(file);
		System.out.println("done.");
		builder.dump();
	}
}
