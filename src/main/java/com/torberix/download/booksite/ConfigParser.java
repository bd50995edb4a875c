/*
 * SAX handler that turns site records in an XML config into SiteInfo objects collected in one
 * list. startElement opens a record on a site tag and clears the text buffer. characters
 * accumulates text, and endElement copies it into the open record's name, classname, inuse or
 * address, or on a closing site tag appends the record. Read the list with getObjectListFromXML
 * once parsing ends.
 */
package com.torberix.download.booksite;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ConfigParser extends DefaultHandler {
	private ArrayList listItems = null;
	private SiteInfo site = null;
	private StringBuilder currentval = null;
	private String currentTag = null;

	public ConfigParser() {
		super();
		listItems = new ArrayList();
		site = null;
		currentval = new StringBuilder();
		currentTag = null;
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {
		currentval.append(ch, start, length);
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		currentTag = localName;
		if ("site".endsWith(currentTag)) {
			listItems.add(site);
			site = null;
		}

		if (currentTag != null) {
			if ("name".endsWith(currentTag)) {
				site.setName(currentval.toString());
			}
			if ("classname".equals(currentTag)) {
				site.setClassname(currentval.toString());
			}
			if ("inuse".endsWith(currentTag)) {
				site.setInuse(Boolean
						.parseBoolean(currentval.toString()));
			}
			if ("address".endsWith(currentTag)) {
				site.setAddress(currentval.toString());
			}
		}
	}

	public ArrayList getObjectListFromXML() {
		return listItems;
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("site".equals(localName)) {
			site = new SiteInfo();
		}

		// Because the buffer is cleared on every opening tag, it holds only the text since the
		// latest start tag when endElement reads it.
		currentval.setLength(0);
	}
}
