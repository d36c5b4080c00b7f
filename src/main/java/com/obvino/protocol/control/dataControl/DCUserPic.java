package com.obvino.protocol.control.dataControl;

import com.obvino.protocol.control.BaseControl;

/**
 * Block 20034, which no screen reads yet: built so that a reply carrying it still parses.
 */
public class DCUserPic implements BaseControl {

	public DCUserPic(byte[] data) {
	}

	@Override
	public int getType() {
		return 20034;
	}
}
