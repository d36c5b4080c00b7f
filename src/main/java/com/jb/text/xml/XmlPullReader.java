package com.jb.text.xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Pull reader for a book's XML files. Events are 1 end of document, 2 start tag, 3 end tag and 6
 * text; tag and attribute names are given in lower case, with any prefix ("dc:title").
 */
public class XmlPullReader {
	private final XmlPullParser parser;
	private int type;

	public XmlPullReader() throws XmlParseException {
		try {
			parser = XmlPullParserFactory.newInstance().newPullParser();
		} catch (XmlPullParserException e) {
			throw new XmlParseException(e);
		}
	}

	public void setInput(InputStream input, String encoding) throws XmlParseException {
		try {
			parser.setInput(input, encoding);
			type = parser.getEventType();
		} catch (XmlPullParserException e) {
			throw new XmlParseException(e);
		}
	}

	public int getEventType() {
		return type;
	}

	public int next() throws XmlParseException, IOException {
		try {
			type = parser.next();
		} catch (XmlPullParserException e) {
			throw new XmlParseException(e);
		}
		if (type == XmlPullParser.TEXT)
			type = 6;
		return type;
	}

	public String getName() {
		String name = parser.getName();
		return name == null ? null : name.toLowerCase(Locale.US);
	}

	public String getText() {
		return parser.getText();
	}

	/**
	 * The value of the current tag's attribute with this name in any case, or null.
	 */
	public String getAttributeValue(String name) {
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			if (parser.getAttributeName(i).equalsIgnoreCase(name))
				return parser.getAttributeValue(i);
		}
		return null;
	}
}
