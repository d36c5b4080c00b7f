package com.obvino;

/**
 * The app's static state.
 */
public class GlobalVar {

	/** The app's version name. */
	public static String version = "";

	/** Whether the user has unread topic messages; set from the user info. */
	public static boolean hasTopicMsgNotify;
}
