/*
 * Builds a Book from an EPUB zip in one pass through readEpub. container.xml gives the package
 * path, and the metadata fills titles, authors, dates and a cover id. The manifest becomes
 * resources kept both by id and by zip path, the spine's idrefs become spine entries, and the NCX
 * navPoints become the contents tree through readNavPoints. Every href is URL-decoded and resolved
 * against the folder of the file naming it, so path lookups match.
 */
package com.torberix.epublib.a;

import com.torberix.epublib.b.MediaTypeService;
import com.torberix.epublib.domain.Author;
import com.torberix.epublib.domain.Book;
import com.torberix.epublib.domain.Date;
import com.torberix.epublib.domain.Resource;
import com.torberix.epublib.domain.SpineReference;
import com.torberix.epublib.domain.TOCReference;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads an EPUB from its zip: META-INF/container.xml names the package document (OPF), whose
 * metadata, manifest and spine give the book, and whose NCX gives the table of contents.
 */
public class EpubReader {

	public Book readEpub(ZipFile zip, String encoding) throws IOException {
		Element container = parse(zip, "META-INF/container.xml").getDocumentElement();
		Element rootfile = first(container, "rootfile");
		// first searches all descendants in any namespace, so only the first rootfile in the
		// container is used.
		if (rootfile == null || rootfile.getAttribute("full-path").length() == 0)
			throw new IOException("epub without package document");
		String opfPath = rootfile.getAttribute("full-path");
		// Manifest hrefs are relative to the package document's folder, e.g. OEBPS/content.opf
		// gives base OEBPS/.
		String base = folder(opfPath);
		Element opf = parse(zip, opfPath).getDocumentElement();
		Book book = new Book();

		Element metadata = first(opf, "metadata");
		String coverId = null;
		if (metadata != null) {
			for (Element e : children(metadata)) {
				// Falls back to the tag name when the parser reports no local name.
				String name = e.getLocalName() != null ? e.getLocalName() : e.getTagName();
				String text = e.getTextContent().trim();
				if (name.equals("title") && text.length() > 0)
					book.getMetadata().getTitles().add(text);
				else if (name.equals("creator") && text.length() > 0)
					book.getMetadata().getAuthors().add(new Author(text));
				else if (name.equals("date") && text.length() > 0)
					book.getMetadata().getDates().add(new Date(text));
				else if (name.equals("meta") && "cover".equals(e.getAttribute("name")))
					coverId = e.getAttribute("content");
			}
		}

		Map<String, Resource> byId = new HashMap<String, Resource>();
		Map<String, Resource> byPath = new HashMap<String, Resource>();
		Element manifest = first(opf, "manifest");
		if (manifest == null)
			throw new IOException("epub without manifest");
		for (Element item : children(manifest)) {
			String href = decode(item.getAttribute("href"));
			Resource resource = new Resource(zip, resolve(base, href), href,
					MediaTypeService.getMediaType(item.getAttribute("media-type"), href), encoding);
			byId.put(item.getAttribute("id"), resource);
			// The NCX is later opened by originalHref as a zip path, and navPoint targets are
			// looked up in byPath by their resolved zip path.
			byPath.put(resource.originalHref, resource);
			// A cover-image property takes precedence over the meta cover id, which is applied
			// below only when no item had it; with several such items the last one wins.
			if (item.getAttribute("properties").contains("cover-image"))
				book.setCoverImage(resource);
		}
		if (book.getCoverImage() == null && coverId != null)
			book.setCoverImage(byId.get(coverId));

		Element spine = first(opf, "spine");
		if (spine != null) {
			for (Element itemref : children(spine)) {
				// An itemref naming an unknown id is skipped rather than failing the read.
				Resource resource = byId.get(itemref.getAttribute("idref"));
				if (resource != null)
					book.getSpine().getSpineReferences().add(new SpineReference(resource));
			}
			// The spine's toc attribute names the NCX by manifest id; when no resource has that
			// id, the contents stay empty.
			Resource ncx = byId.get(spine.getAttribute("toc"));
			if (ncx != null) {
				Element navMap = first(parse(zip, ncx.originalHref).getDocumentElement(), "navMap");
				if (navMap != null)
					readNavPoints(navMap, folder(ncx.originalHref), byPath, book.getTableOfContents().getTocReferences());
			}
		}
		return book;
	}

	/** Each navPoint with a link to a known resource becomes an entry, its nested ones its children. */
	private void readNavPoints(Element parent, String base, Map<String, Resource> byPath, List<TOCReference> out) {
		for (Element navPoint : children(parent)) {
			if (!"navPoint".equals(navPoint.getLocalName()))
				continue;
			// first searches all descendants, so a navPoint lacking its own navLabel takes the
			// label of one nested below it.
			Element label = first(navPoint, "navLabel");
			Element content = null;
			// If a navPoint has more than one direct content child, the last one is used.
			for (Element e : children(navPoint)) {
				if ("content".equals(e.getLocalName()))
					content = e;
			}
			String src = content == null ? "" : decode(content.getAttribute("src"));
			String fragment = null;
			// chapter1.html#sec2 gives the path chapter1.html and the fragment sec2; without a #
			// the fragment stays null.
			int hash = src.indexOf('#');
			if (hash >= 0) {
				fragment = src.substring(hash + 1);
				src = src.substring(0, hash);
			}
			Resource resource = byPath.get(resolve(base, src));
			if (resource != null) {
				TOCReference ref = new TOCReference(label == null ? "" : label.getTextContent().trim(), resource, fragment);
				out.add(ref);
				readNavPoints(navPoint, base, byPath, ref.getChildren());
			} else {
				// A navPoint whose target is unknown gets no entry, but its nested navPoints are
				// added to the same list so they are kept.
				readNavPoints(navPoint, base, byPath, out);
			}
		}
	}

	private static Document parse(ZipFile zip, String path) throws IOException {
		ZipEntry entry = zip.getEntry(path);
		if (entry == null)
			throw new IOException("missing in epub: " + path);
		InputStream is = zip.getInputStream(entry);
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			// DTDs named by the files are not fetched
			builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			return builder.parse(is);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("bad xml in epub: " + path, e);
		} finally {
			is.close();
		}
	}

	private static Element first(Element parent, String localName) {
		// Matches any namespace at any depth, in document order.
		NodeList list = parent.getElementsByTagNameNS("*", localName);
		return list.getLength() > 0 ? (Element) list.item(0) : null;
	}

	private static java.util.ArrayList<Element> children(Element parent) {
		java.util.ArrayList<Element> list = new java.util.ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE)
				list.add((Element) n);
		}
		return list;
	}

	private static String folder(String path) {
		int slash = path.lastIndexOf('/');
		// Keeps the trailing slash so base + href joins directly; a path with no slash gives an
		// empty base, the zip root.
		return slash < 0 ? "" : path.substring(0, slash + 1);
	}

	/** The zip path of href, taken from folder base, with "." and ".." resolved. */
	private static String resolve(String base, String href) {
		java.util.LinkedList<String> parts = new java.util.LinkedList<String>();
		// Base OEBPS/Text/ with href ../Images/a.png gives OEBPS, Text, then .. drops Text, then
		// Images, a.png, which yields OEBPS/Images/a.png; a .. at the root is ignored.
		for (String p : (base + href).split("/")) {
			if (p.equals("..")) {
				if (!parts.isEmpty())
					parts.removeLast();
			} else if (p.length() > 0 && !p.equals(".")) {
				parts.add(p);
			}
		}
		StringBuilder sb = new StringBuilder();
		for (String p : parts)
			sb.append(sb.length() > 0 ? "/" : "").append(p);
		return sb.toString();
	}

	private static String decode(String href) {
		try {
			// Plus is escaped first so URLDecoder keeps a literal + instead of making it a space;
			// on a malformed escape the href is returned undecoded.
			return URLDecoder.decode(href.replace("+", "%2B"), "UTF-8");
		} catch (Exception e) {
			return href;
		}
	}
}
