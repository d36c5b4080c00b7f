package com.obvino.protocol.control.layout;

import com.obvino.protocol.control.BaseControl;

/**
 * An auto-login reply: the user id and name, a code, a state and (AUTO_LOGIN only) an extra text.
 */
public class SessionMessage implements BaseControl {

	private String userId;
	private String userName;
	private int code;
	private int state;
	private String extra;

	public SessionMessage(String userId, String userName, int code, int state, String extra) {
		this.userId = userId;
		this.userName = userName;
		this.code = code;
		this.state = state;
		this.extra = extra;
	}

	@Override
	public int getType() {
		return 0;
	}
}
