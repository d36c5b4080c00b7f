package com.obvino.protocol.control.layout;

import com.obvino.protocol.control.BaseControl;

/**
 * One named chunk of an IMAGE_PARSER reply: its key, its length and its bytes.
 */
public class BinaryPayloadMessage implements BaseControl {

	private String key;
	private int length;
	private byte[] data;

	public BinaryPayloadMessage(String key, int length, byte[] data) {
		this.key = key;
		this.length = length;
		this.data = data;
	}

	@Override
	public int getType() {
		return 0;
	}
}
