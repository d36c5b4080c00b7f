package com.obvino.protocol.control.layout;

import com.obvino.protocol.control.BaseControl;

/**
 * A reply that is one number (the MESSAGE_COUNT parser: the unread message count).
 */
public class CodeMessage implements BaseControl {

	private int code;

	public CodeMessage(int code) {
		this.code = code;
	}

	@Override
	public int getType() {
		return 0;
	}

	public int getCode() {
		return code;
	}
}
