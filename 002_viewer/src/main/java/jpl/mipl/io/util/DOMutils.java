/*
 * Helpers that read trimmed text and evaluate XPath expressions against DOM nodes.
 */
package jpl.mipl.io.util;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads values out of DOM trees.
 */
public class DOMutils {

	/**
	 * @return the trimmed text of an element or of a text node, or null for a null node
	 */
	public String getNodeValue(Node node) {
		if (node == null) {
			return null;
		}
		// getTextContent joins the text of all descendants, so an element with children returns
		// their combined text.
		String value = node.getTextContent();
		return value == null ? null : value.trim();
	}

	/**
	 * @return the nodes under the given node that the XPath expression selects, or null when the
	 *         expression is not valid
	 */
	public NodeList getNodeList(Node node, String xpath) {
		try {
			// Builds a new XPath object on each call and evaluates the expression relative to node
			// as a NODESET; an empty selection gives an empty list, not null.
			return (NodeList) XPathFactory.newInstance().newXPath()
					.evaluate(xpath, node, XPathConstants.NODESET);
		} catch (XPathExpressionException e) {
			return null;
		}
	}
}
