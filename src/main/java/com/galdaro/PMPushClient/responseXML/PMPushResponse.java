package com.galdaro.PMPushClient.responseXML;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the push server's answer, &lt;response&gt;&lt;result&gt;N&lt;/result&gt;&lt;description&gt;text&lt;/description&gt;&lt;/response&gt;.
 * An answer without a readable result counts as a failure (-1).
 */
public class PMPushResponse extends DefaultHandler {

	private int _result = -1;
	private String _description;
	private StringBuilder _text = new StringBuilder();

	public int getResult() {
		return _result;
	}

	public String getDescription() {
		return _description;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		_text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		_text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		String value = _text.toString().trim();
		if ("result".equalsIgnoreCase(qName)) {
			try {
				_result = Integer.parseInt(value);
			} catch (NumberFormatException e) {
				_result = -1;
			}
		} else if ("description".equalsIgnoreCase(qName)) {
			_description = value;
		}
	}
}
