/*
 * SAX handler that turns a logging configuration document into level filters and a set of tag
 * names for Logger. Each logprint element starts a LogFilter whose tag comes from its first
 * attribute; text inside isprint and iswrite sets its flags, and the filter is collected at the
 * logprint end tag. Text inside tagname elements fills the set created at logtag.
 */
package com.drarivik.util.log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public final class LogConfigHandler extends DefaultHandler {

	private List<LogFilter> filters;
	private Set<String> tagNames;
	private LogFilter currentFilter;
	private String currentElement;

	public final List<LogFilter> getFilters() {
		return filters;
	}

	public final Set<String> getTagNames() {
		return tagNames;
	}

	@Override
	public final void characters(char[] ch, int start, int length)
			throws SAXException {
		// currentElement is cleared at every end tag, so whitespace or text that follows a closing
		// tag is ignored.
		if (currentElement == null) {
			return;
		}
		String content = new String(ch, start, length);

		if ("isprint".equals(currentElement)) {
			currentFilter.setPrint(Boolean.parseBoolean(content));
		}

		if ("iswrite".equals(currentElement)) {
			currentFilter.setWrite(Boolean.parseBoolean(content));
		}

		if ("tagname".equals(currentElement)) {
			tagNames.add(content);
		}

	}

	@Override
	public final void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("logprint".equals(qName)) {
			currentFilter = new LogFilter();
			currentFilter.setTag(attributes.getValue(0).trim());
		}
		if ("logtag".equals(qName)) {
			// Stays null if the document has no logtag element; Logger then treats the whitelist
			// as absent.
			tagNames = new HashSet<String>();
		}
		currentElement = qName;
	}

	@Override
	public final void startDocument() throws SAXException {
		filters = new ArrayList<LogFilter>();
	}

	@Override
	public final void endElement(String uri, String localName, String qName)
			throws SAXException {
		if ("logprint".equals(qName)) {
			filters.add(currentFilter);
			currentFilter = null;
		}
		currentElement = null;
	}

}
