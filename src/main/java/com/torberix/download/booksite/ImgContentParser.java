package com.torberix.download.booksite;

import com.torberix.lbook.ChapterExporter;

import java.util.concurrent.locks.Lock;

import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.NodeTraversor;
import org.jsoup.select.NodeVisitor;

/**
 * Reads a chapter of text mixed with pictures into a ChapterExporter's parts, in page order.
 */
class ImgContentParser {
	/**
	 * One exporter per parser. A second parse adds to the parts of the first, so each chapter
	 * needs a new parser.
	 */
	private final ChapterExporter exporter = new ChapterExporter();

	public void addchapterurl(String url) {
		exporter.addFileRef(url);
	}

	public void addchaptertxt(String txt) {
		exporter.appendText(txt);
	}

	/**
	 * The collected parts, or null when the page gave none.
	 */
	public ChapterExporter endParser() {
		exporter.flushTextPart();
		// With no text and no picture this returns null, not an empty exporter.
		return exporter.getTextCount() + exporter.getFileCount() > 0 ? exporter : null;
	}

	/**
	 * In the blocks the base rule finds, the content rule's nodes are walked: text becomes text,
	 * each nodename element (img) becomes a picture at its attrname attribute (src).
	 */
	public ChapterExporter parsechaptercontent(Lock lock, String html, final String url, String baseRule, String contentRule,
			final String nodename, final String attrname, boolean isandroid, final boolean ishttps) {
		lock.lock();
		try {
			for (Object base : CoverParser.select(CoverParser.page(html), baseRule)) {
				if (!(base instanceof org.w3c.dom.Node))
					continue;
				for (Object part : CoverParser.select((org.w3c.dom.Node) base, contentRule)) {
					Object src = CoverParser.source(part);
					// Attributes and string results have no nodes to walk, so they are added as
					// text.
					if (!(src instanceof Element)) {
						addchaptertxt(CoverParser.value(part));
						continue;
					}
					NodeTraversor.traverse(new NodeVisitor() {
						public void head(Node node, int depth) {
							// text() collapses runs of whitespace, so line breaks come only from
							// br tags and the ends of blocks.
							if (node instanceof TextNode)
								addchaptertxt(((TextNode) node).text());
							else if (node.nodeName().equalsIgnoreCase(nodename) && node.attr(attrname).length() > 0)
								addchapterurl(Sitemanager.linkurl(url, node.attr(attrname).trim(), null, ishttps));
							else if ("br".equals(node.nodeName()))
								addchaptertxt("\n");
						}

						public void tail(Node node, int depth) {
							if (node instanceof Element && ((Element) node).isBlock())
								addchaptertxt("\n");
						}
					}, (Element) src);
				}
			}
		} finally {
			lock.unlock();
		}
		return endParser();
	}
}
