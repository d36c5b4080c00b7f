/*
 * Carries a code and a text that are built directly from values rather than parsed from JSON.
 */
package com.obvino.protocol.control.dataControl;

import com.obvino.protocol.control.BaseControl;

public class SimpleResponse implements BaseControl {

	
	
	private int code;
	
	
	private String text;
	
	public SimpleResponse(int type, int code, String text) {
		this.code = code;
		this.text = text;
	}

	@Override
	public int getType() {
		return 20023;
	}

	
}
