package com.obvino.protocol.control.layout;

import java.util.ArrayList;
import java.util.List;

/**
 * The start config that the server sends when the app starts.
 */
public class AppConfig {

	private List<String> searchBookNames = new ArrayList<String>();

	public List<String> getSearchBookNames() {
		return searchBookNames;
	}
}
