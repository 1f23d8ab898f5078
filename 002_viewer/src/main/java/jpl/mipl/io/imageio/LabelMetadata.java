/*
 * Holds a label as a mutable DOM Document and converts it to and from label text. parse builds the
 * tree from VICAR or PDS text, using a one-element int array as a cursor shared by skipSpace and
 * scalar. format walks the tree back into either text form, and quote decides how each value is
 * written. item and value look items up by key anywhere below a node; the readers use them to take
 * image sizes and types from the label.
 */
package jpl.mipl.io.imageio;

import java.util.Set;

import javax.imageio.metadata.IIOMetadata;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The label of a VICAR or PDS image as a DOM Document. Each label item is an element "item" with
 * "key" and "name" attributes holding a scalar value as text, or a list's values as "subitem"
 * children; a quoted value keeps its quote character in a "quote" attribute and a PDS unit in a
 * "unit" attribute. VICAR PROPERTY and TASK sections and PDS OBJECT and GROUP blocks become
 * "property", "task", "object" and "group" elements with a "name" attribute.
 */
public class LabelMetadata extends IIOMetadata {

	protected Document _document;

	public LabelMetadata(String formatName, Document document) {
		// No standard format and no format classes are declared; only the native tree name is
		// advertised.
		super(false, formatName, null, null, null);
		_document = document;
	}

	public boolean isReadOnly() {
		return false;
	}

	public Node getAsTree(String formatName) {
		// Returns the live Document for any format name, so edits to the returned tree change this
		// metadata.
		return _document;
	}

	/** takes the given label tree (a Document, or its root element) as the label */
	public void mergeTree(String formatName, Node root) {
		if (root instanceof Document) {
			_document = (Document) root;
		} else {
			_document = newDocument(formatName);
			// The imported copy replaces the new root, so the root keeps the given node's tag name
			// rather than formatName.
			_document.replaceChild(_document.importNode(root, true), _document.getDocumentElement());
		}
	}

	public void reset() {
		_document = newDocument(nativeMetadataFormatName);
	}

	public static Document newDocument(String rootName) {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			doc.appendChild(doc.createElement(rootName));
			return doc;
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** the text of the first item with the key under the given node, or the default */
	public static String value(Node node, String key, String def) {
		Element e = item(node, key);
		return e == null ? def : e.getTextContent().trim();
	}

	public static Element item(Node node, String key) {
		// Depth-first in document order: section elements are searched into, while items are
		// matched by key but not searched into, so a subitem is never returned.
		for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				Element e = (Element) n;
				if (e.getTagName().equals("item")) {
					if (e.getAttribute("key").equals(key))
						return e;
				} else if ((e = item(e, key)) != null) {
					return e;
				}
			}
		}
		return null;
	}

	/**
	 * Parses label text of KEY=value items (VICAR) or KEY = value lines (PDS): values are numbers or
	 * words, strings in single or double quotes (a doubled quote stands for one), or lists of these in
	 * parentheses or braces; PDS comments and units are taken out. Parsing stops at a NUL or at END.
	 */
	public static Document parse(String text, String rootName) {
		Document doc = newDocument(rootName);
		Element group = doc.getDocumentElement();
		// A one-element array lets the helper methods move the shared position forward.
		int[] pos = { 0 };
		while (true) {
			skipSpace(text, pos);
			int i = pos[0];
			// A NUL char ends parsing even before the text ends; skipSpace stops at NULs so that
			// this check sees them.
			if (i >= text.length() || text.charAt(i) == 0)
				break;
			while (i < text.length() && text.charAt(i) > ' ' && text.charAt(i) != '=')
				i++;
			String key = text.substring(pos[0], i);
			pos[0] = i;
			skipSpace(text, pos);
			// A word without '=' is skipped, except END, which ends the label.
			if (pos[0] >= text.length() || text.charAt(pos[0]) != '=') {
				if (key.equals("END"))
					break;
				continue;
			}
			pos[0]++;
			skipSpace(text, pos);
			Element item = doc.createElement("item");
			char c = text.charAt(pos[0]);
			if (c == '(' || c == '{') {
				pos[0]++;
				while (true) {
					skipSpace(text, pos);
					c = text.charAt(pos[0]);
					// Braces and parentheses are interchangeable, and commas are optional
					// separators.
					if (c == ')' || c == '}') {
						pos[0]++;
						break;
					} else if (c == ',') {
						pos[0]++;
					} else {
						Element sub = doc.createElement("subitem");
						sub.setTextContent(scalar(text, pos, item));
						item.appendChild(sub);
					}
				}
			} else {
				item.setTextContent(scalar(text, pos, item));
			}
			// For a list this is the subitems' text joined with no separators.
			String value = item.getTextContent();
			if (key.equals("PROPERTY") || key.equals("TASK")) {
				// PROPERTY and TASK sections do not nest: each one starts afresh under the root.
				group = doc.getDocumentElement();
				key = key.toLowerCase();
			} else if (key.equals("OBJECT") || key.equals("GROUP")) {
				key = key.toLowerCase();
			} else if (key.equals("END_OBJECT") || key.equals("END_GROUP")) {
				// An unmatched END_OBJECT or END_GROUP at root level is ignored, so the group
				// never moves above the root.
				if (group != doc.getDocumentElement())
					group = (Element) group.getParentNode();
				continue;
			} else {
				item.setAttribute("key", key);
				item.setAttribute("name", key);
				group.appendChild(item);
				continue;
			}
			// E.g. OBJECT = IMAGE makes an object element named IMAGE under the current group, and
			// the items that follow go into it until END_OBJECT.
			Element section = doc.createElement(key);
			section.setAttribute("name", value);
			group.appendChild(section);
			group = section;
		}
		return doc;
	}

	private static void skipSpace(String text, int[] pos) {
		int i = pos[0];
		while (i < text.length()) {
			// An unterminated comment runs to the end of the text.
			if (text.startsWith("/*", i)) {
				int end = text.indexOf("*/", i);
				i = end < 0 ? text.length() : end + 2;
			} else if (text.charAt(i) > 0 && text.charAt(i) <= ' ') {
				i++;
			} else {
				break;
			}
		}
		pos[0] = i;
	}

	private static String scalar(String text, int[] pos, Element item) {
		int i = pos[0];
		char q = text.charAt(i);
		StringBuilder sb = new StringBuilder();
		if (q == '\'' || q == '"') {
			item.setAttribute("quote", String.valueOf(q));
			for (i++; i < text.length(); i++) {
				char c = text.charAt(i);
				if (c == q) {
					// A doubled quote adds one quote and scanning continues: 'it''s' gives it's.
					if (i + 1 < text.length() && text.charAt(i + 1) == q)
						i++;
					else
						break;
				}
				sb.append(c);
			}
			// Steps past the closing quote.
			i++;
		} else {
			// An unquoted value ends at whitespace, a comma or a list close, so 1,2) splits into 1
			// and 2.
			for (; i < text.length() && text.charAt(i) > ' ' && ",)}".indexOf(text.charAt(i)) < 0; i++)
				sb.append(text.charAt(i));
		}
		pos[0] = i;
		skipSpace(text, pos);
		// A unit such as 10 <M> sets unit to M on the item; in a list, the last unit read is the
		// one kept.
		if (pos[0] < text.length() && text.charAt(pos[0]) == '<') {
			int end = text.indexOf('>', pos[0]);
			item.setAttribute("unit", text.substring(pos[0] + 1, end));
			pos[0] = end + 1;
		}
		return sb.toString();
	}

	/**
	 * Writes the items under the node, leaving out the keys and sections named in skip, in VICAR form
	 * (KEY=value, sections as PROPERTY='name' and TASK='name') or PDS form (KEY = value lines,
	 * OBJECT and GROUP blocks).
	 */
	public static void format(Node node, StringBuilder sb, boolean pds, Set<String> skip) {
		if (node instanceof Document)
			node = ((Document) node).getDocumentElement();
		for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element))
				continue;
			Element e = (Element) n;
			// Items are named by key and sections by name, and both are checked against skip, so
			// skipping IMAGE leaves out an object named IMAGE with all its contents.
			String tag = e.getTagName(), name = e.getAttribute(tag.equals("item") ? "key" : "name");
			if (skip.contains(name))
				continue;
			if (tag.equals("item")) {
				sb.append(name).append(pds ? " = " : "=");
				// A first child that is an element means a list of subitems; otherwise the text is
				// one value.
				if (e.getFirstChild() instanceof Element) {
					sb.append('(');
					for (Node v = e.getFirstChild(); v != null; v = v.getNextSibling())
						sb.append(v == e.getFirstChild() ? "" : pds ? ", " : ",").append(quote(e, v.getTextContent(), pds));
					sb.append(')');
				} else {
					sb.append(quote(e, e.getTextContent(), pds));
				}
				// PDS puts each item on a line ending in CRLF; VICAR separates items with two
				// spaces.
				sb.append(pds ? "\r\n" : "  ");
			} else if (pds && (tag.equals("object") || tag.equals("group"))) {
				sb.append(tag.toUpperCase()).append(" = ").append(name).append("\r\n");
				format(e, sb, pds, skip);
				sb.append("END_").append(tag.toUpperCase()).append(" = ").append(name).append("\r\n");
			} else {
				// Sections this form has no syntax for (VICAR objects and groups, PDS properties
				// and tasks) are flattened, so only their items are written.
				if (!pds && (tag.equals("property") || tag.equals("task")))
					sb.append(tag.toUpperCase()).append("='").append(name).append("'  ");
				format(e, sb, pds, skip);
			}
		}
	}

	/** quotes a value that was quoted when read, or that is not a number (in PDS, not a plain word) */
	private static String quote(Element item, String value, boolean pds) {
		String q = item.getAttribute("quote");
		if (q.isEmpty()) {
			// PDS bare values are runs of letters, digits, _, ., +, : and -, such as MSB_INTEGER;
			// VICAR bare values must be numbers such as -1.5e3. A unit is kept only on such
			// unquoted values.
			if (value.matches(pds ? "[\\w.+:-]+" : "[-+]?[0-9.]+([eE][-+]?[0-9]+)?"))
				return value + (item.hasAttribute("unit") ? " <" + item.getAttribute("unit") + ">" : "");
			q = pds ? "\"" : "'";
		}
		// VICAR always uses single quotes, even for a value read with double quotes.
		if (!pds)
			q = "'";
		// Embedded quote chars are doubled, which scalar undoes on reading.
		return q + value.replace(q, q + q) + q;
	}
}
