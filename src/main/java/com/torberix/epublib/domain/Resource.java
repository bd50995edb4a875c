package com.torberix.epublib.domain;

import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A file of the book, read from its zip when first asked for. href is its path from the package
 * document's folder; originalHref its path in the zip.
 */
public class Resource {
	public String originalHref;
	private String href;
	private String title;
	private MediaType mediaType;
	private String inputEncoding;
	private ZipFile zip;
	private byte[] data;

	public Resource(ZipFile zip, String originalHref, String href, MediaType mediaType, String inputEncoding) {
		this.zip = zip;
		this.originalHref = originalHref;
		this.href = href;
		this.mediaType = mediaType;
		this.inputEncoding = inputEncoding;
	}

	public String getHref() {
		return href;
	}

	/** The title the book gives this file; null when it gives none. */
	public String getTitle() {
		return title;
	}

	public MediaType getMediaType() {
		return mediaType;
	}

	public String getInputEncoding() {
		return inputEncoding;
	}

	/**
	 * Reads the entry named by originalHref, not href, once and keeps the bytes. Later calls
	 * return the same array until close drops it.
	 */
	public byte[] getData() throws IOException {
		if (data == null) {
			ZipEntry entry = zip.getEntry(originalHref);
			// An entry missing from the zip fails the read instead of giving empty data.
			if (entry == null)
				throw new IOException("missing in epub: " + originalHref);
			InputStream is = zip.getInputStream(entry);
			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				int n;
				while ((n = is.read(buf)) > 0)
					bos.write(buf, 0, n);
				data = bos.toByteArray();
			} finally {
				// Closed in finally so a failed read does not leave the entry's stream open.
				is.close();
			}
		}
		return data;
	}

	/** Drops the data read so far; it is read again when asked for. */
	public void close() {
		data = null;
	}
}
