package com.obvino.protocol.control.layout;

import com.obvino.protocol.control.BaseControl;

/**
 * A reply that is one string (the GETBOOKCOVERID parser).
 */
public class TokenMessage implements BaseControl {

	private String value;

	public TokenMessage(String value) {
		this.value = value;
	}

	@Override
	public int getType() {
		return 0;
	}
}
