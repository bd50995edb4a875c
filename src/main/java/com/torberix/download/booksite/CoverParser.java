package com.torberix.download.booksite;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.jsoup.Jsoup;
import org.jsoup.helper.W3CDom;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.TextNode;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads single values from a page by a site rule. A rule is an XPath 1.0 expression over the
 * page's HTML: one that selects nodes gives the text of elements and the value of attributes, one
 * like string(...) gives its string. The helpers here are shared by the other rule parsers.
 */
public class CoverParser {
	/**
	 * Callers hold a lock around every use, because XPath objects are not thread-safe.
	 */
	private static final XPath xpath = XPathFactory.newInstance().newXPath();

	public static Node page(String html) {
		// Not namespace-aware, so unprefixed rules such as //div match the HTML tags. A null html
		// gives an empty page.
		return new W3CDom().namespaceAware(false).fromJsoup(Jsoup.parse(html == null ? "" : html));
	}

	/**
	 * The nodes a rule selects from context, or the one string it evaluates to; an empty or
	 * faulty rule selects nothing.
	 */
	public static List<Object> select(Node context, String rule) {
		List<Object> result = new ArrayList<Object>();
		if (rule == null || rule.trim().length() == 0)
			return result;
		try {
			// A rule that is not a node-set, such as string(...), fails here and is tried again as
			// a string.
			NodeList nodes = (NodeList) xpath.evaluate(rule, context, XPathConstants.NODESET);
			for (int i = 0; i < nodes.getLength(); i++)
				result.add(nodes.item(i));
		} catch (XPathExpressionException e) {
			try {
				result.add(xpath.evaluate(rule, context, XPathConstants.STRING));
			} catch (XPathExpressionException e2) {
				// A rule that fails both ways leaves the result empty.
				e2.printStackTrace();
			}
		}
		return result;
	}

	static Object source(Object o) {
		// The jsoup node behind a W3C node. Strings have none and give null.
		return o instanceof Node ? ((Node) o).getUserData(W3CDom.SourceProperty) : null;
	}

	/**
	 * An element's text on one line, an attribute's or text node's value, or the string itself.
	 */
	public static String value(Object o) {
		Object src = source(o);
		if (src instanceof Element)
			return ((Element) src).text();
		if (src instanceof TextNode)
			return ((TextNode) src).text();
		if (o instanceof Node)
			return ((Node) o).getNodeValue();
		// Only results of a string rule reach this line. Any other object fails the cast.
		return (String) o;
	}

	public static String first(Node context, String rule) {
		List<Object> found = select(context, rule);
		if (found.isEmpty())
			return null;
		String val = value(found.get(0));
		// An empty value counts as not found.
		return val == null || val.length() == 0 ? null : val;
	}

	/**
	 * The cover address made from the book's address alone: the rule reads the address as the
	 * page's text.
	 */
	public String parsecoverurl(Lock lock, String url, String rule) {
		lock.lock();
		try {
			Element body = Jsoup.parse("").body();
			// The address becomes the text of a blank page, so the rule can take it apart with
			// XPath string functions.
			body.appendText(url);
			// https is taken from the address itself here, not from the site.
			return Sitemanager.linkurl(url, first(page(body.ownerDocument().html()), rule), null, url.startsWith("https"));
		} finally {
			lock.unlock();
		}
	}

	/**
	 * The first value the rule finds, made absolute against url when url is given; null when it
	 * finds nothing.
	 */
	public String parsecoverhtml(Lock lock, String url, String rule, String html, boolean ishttps) {
		lock.lock();
		try {
			String val = first(page(html), rule);
			// Without a url the value is returned as found, untrimmed.
			if (val == null || url == null)
				return val;
			return Sitemanager.linkurl(url, val.trim(), null, ishttps);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * All that the rule finds as one text: elements as their HTML, other nodes and strings as
	 * their value.
	 */
	public String formathtml(Lock lock, String rule, String html) {
		lock.lock();
		try {
			StringBuilder sb = new StringBuilder();
			for (Object o : select(page(html), rule)) {
				Object src = source(o);
				// Elements keep their markup by going in as outer HTML.
				sb.append(src instanceof Element ? ((Element) src).outerHtml() : value(o));
			}
			return sb.toString();
		} finally {
			lock.unlock();
		}
	}
}
