/*
 * Fills the caller's list, in document order, with the trimmed text of each address element met
 * during a SAX parse.
 */
package com.torberix.download;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class AddressSaxHandler extends DefaultHandler {
	private final ArrayList addresses;
	private String currentTag = null;
	private String text = null;

	public AddressSaxHandler(ArrayList addresses) {
		this.addresses = addresses;
	}

	private boolean tagEquals(String first, String second) {
		return first.compareTo(second) == 0;
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// Text can arrive in several chunks, so pieces are joined until startElement resets the
		// buffer; an address element without text adds null.
		if (text == null)
			text = new String(ch, start, length);
		else
			text += new String(ch, start, length);
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) {
		currentTag = localName;
		if (currentTag != null && tagEquals("address", currentTag)) {
			if (text != null)
				text = text.trim();
			addresses.add(text);
		}
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) {
		text = null;
	}
}
