/*
 * Serializable holder for a string LruMap, an EpubBook.ChapterList, and key, value and count
 * fields; serializing it also serializes map and stats.
 */
package com.jb.text.reader;

import com.jb.text.reader.collection.LruMap;

import java.io.Serializable;

public class ReadingState implements Serializable {
	LruMap<String, String> map = new LruMap<String, String>();
	EpubBook.ChapterList stats = new EpubBook.ChapterList();

	String key;
	String value;

	int count;
}
