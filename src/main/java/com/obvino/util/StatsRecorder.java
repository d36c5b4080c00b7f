package com.obvino.util;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.utils.log.Logger;

/**
 * Keeps a run's request and screen records in memory (tag and text, in order) and writes them to
 * the log on flush, which empties it.
 */
public class StatsRecorder {

	private static StatsRecorder instance;

	private final List<String> records = new ArrayList<String>();

	public static synchronized void init() {
		if (instance == null) {
			instance = new StatsRecorder();
		}
	}

	public static synchronized StatsRecorder getInstance() {
		init();
		return instance;
	}

	public synchronized void record(String tag, String text) {
		records.add(tag + ": " + text);
	}

	public synchronized void flush() {
		for (String record : records) {
			Logger.log("StatsRecorder", record);
		}
		records.clear();
	}
}
