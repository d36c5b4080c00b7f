package com.jb.text.reader.collection;

import java.util.LinkedHashMap;

/**
 * A map kept in insertion order, saved with a book's state (EPUB metadata).
 */
public class LruMap<K, V> extends LinkedHashMap<K, V> {
}
