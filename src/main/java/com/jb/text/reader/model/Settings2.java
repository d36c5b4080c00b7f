package com.jb.text.reader.model;

import java.util.LinkedList;
import java.util.List;

public class Settings2 {
	public boolean enabled;
	
	public List<String> keywords;
	public List<Integer> numbers;

	/**
	 * Starts enabled, with empty lists rather than null.
	 */
	public Settings2() {
		enabled = true;
		keywords = new LinkedList<String>();
		numbers = new LinkedList<Integer>();
	}
}
