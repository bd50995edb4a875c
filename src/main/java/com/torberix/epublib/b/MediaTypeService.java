package com.torberix.epublib.b;

import com.torberix.epublib.domain.MediaType;

/**
 * The media types an EPUB holds, and which of them are pictures.
 */
public class MediaTypeService {
	public static final MediaType XHTML = new MediaType("application/xhtml+xml", ".xhtml");
	public static final MediaType NCX = new MediaType("application/x-dtbncx+xml", ".ncx");
	public static final MediaType CSS = new MediaType("text/css", ".css");
	public static final MediaType JPG = new MediaType("image/jpeg", ".jpg");
	public static final MediaType PNG = new MediaType("image/png", ".png");
	public static final MediaType GIF = new MediaType("image/gif", ".gif");
	private static final MediaType[] TYPES = {XHTML, NCX, CSS, JPG, PNG, GIF};

	public static boolean isBitmapImage(MediaType mediaType) {
		// Compared by identity. getMediaType returns these same constants for their names, so any
		// resource typed through it matches.
		return mediaType == JPG || mediaType == PNG || mediaType == GIF;
	}

	/** The known type of that name, else a new one with the href's extension. */
	public static MediaType getMediaType(String name, String href) {
		for (MediaType type : TYPES) {
			// Ignores case. A null name matches nothing.
			if (type.getName().equalsIgnoreCase(name))
				return type;
		}
		int dot = href.lastIndexOf('.');
		// An unknown type keeps the extension with its dot: "img/a.svg" gives ".svg". An href
		// without a dot gives "".
		return new MediaType(name, dot >= 0 ? href.substring(dot) : "");
	}
}
