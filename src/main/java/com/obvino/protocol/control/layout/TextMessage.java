package com.obvino.protocol.control.layout;

import com.obvino.protocol.control.BaseControl;

/**
 * A reply whose whole body is text (the STATSICS parser).
 */
public class TextMessage implements BaseControl {

	private String text;

	public TextMessage(String text) {
		this.text = text;
	}

	@Override
	public int getType() {
		return 0;
	}
}
