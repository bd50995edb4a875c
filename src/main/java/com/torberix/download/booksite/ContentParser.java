package com.torberix.download.booksite;

import com.torberix.download.ChapterContent;

import java.util.concurrent.locks.Lock;

import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.NodeTraversor;
import org.jsoup.select.NodeVisitor;

/**
 * Reads a chapter page by the site's text rules: the base rule finds the blocks, the text rule
 * gives their text, one line per paragraph. When the picture rules find pictures, the chapter is
 * a picture page with their addresses instead.
 */
class ContentParser {
	private ChapterContent chapter;

	public ChapterContent getChapter() {
		return chapter;
	}

	public void parsechaptercontent(Lock lock, String html, String url, String referer, String txtrulebase, String txtrule,
			String gifrulebase, String gifruleurl, String txtsprule, String txtrulebasenext, String txtrulenext, boolean ishttps) {
		// Each call starts a new result. getChapter returns the last one, even if parsing threw.
		chapter = new ChapterContent();
		lock.lock();
		try {
			org.w3c.dom.Node page = CoverParser.page(html);
			// Any single non-empty picture address makes this a picture page.
			for (Object base : CoverParser.select(page, gifrulebase)) {
				if (!(base instanceof org.w3c.dom.Node))
					continue;
				for (Object img : CoverParser.select((org.w3c.dom.Node) base, gifruleurl)) {
					String src = CoverParser.value(img).trim();
					if (src.length() > 0) {
						chapter.setImgPage(true);
						chapter.setImgList(Sitemanager.linkurl(url, src, null, ishttps));
					}
				}
			}
			// A picture page skips the text rules entirely.
			if (chapter.isImgPage())
				return;
			for (Object base : CoverParser.select(page, txtrulebase)) {
				if (!(base instanceof org.w3c.dom.Node))
					continue;
				for (Object part : CoverParser.select((org.w3c.dom.Node) base, txtrule)) {
					Object src = CoverParser.source(part);
					// An element keeps its paragraph breaks through lines(). Attributes and string
					// results come as one value.
					String text = src instanceof Element ? lines((Element) src) : CoverParser.value(part);
					if (txtsprule != null && txtsprule.length() > 0) {
						String translated = ChapterContent.translate(txtsprule, text);
						// A null from translate keeps the text as it was.
						if (translated != null)
							text = translated;
					}
					chapter.addTxtContent(text);
				}
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * The element's text with a line for each paragraph, line break and block, blank lines
	 * dropped and each line trimmed.
	 */
	static String lines(Element element) {
		final StringBuilder sb = new StringBuilder();
		NodeTraversor.traverse(new NodeVisitor() {
			public void head(Node node, int depth) {
				// Newlines inside text become spaces, so only br and block tags decide the line
				// breaks.
				if (node instanceof TextNode)
					sb.append(((TextNode) node).getWholeText().replace('\n', ' '));
				else if ("br".equals(node.nodeName()) || node instanceof Element && ((Element) node).isBlock())
					sb.append('\n');
			}

			public void tail(Node node, int depth) {
				// A block breaks both at its start and at its end. The doubled breaks become empty
				// lines, which are dropped below.
				if (node instanceof Element && ((Element) node).isBlock())
					sb.append('\n');
			}
		}, element);
		StringBuilder out = new StringBuilder();
		for (String line : sb.toString().split("\n")) {
			// trim() removes only characters up to U+0020, so no-break and ideographic spaces are
			// turned into plain spaces first.
			line = line.replace('\u00a0', ' ').replace('\u3000', ' ').trim();
			if (line.length() > 0)
				out.append(line).append('\n');
		}
		return out.toString();
	}
}
