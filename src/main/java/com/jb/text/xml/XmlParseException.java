package com.jb.text.xml;

/**
 * A document that XmlPullReader cannot read.
 */
public class XmlParseException extends Exception {
	public XmlParseException(Throwable cause) {
		super(cause);
	}
}
