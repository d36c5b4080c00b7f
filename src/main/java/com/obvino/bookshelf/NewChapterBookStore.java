/*
 * Keeps the ids of books that have a new chapter as one comma-joined string. The string is loaded
 * from LocalSettings when the singleton is created and written back on each change;
 * BookShelfSync.toShelfBook reads it to set hasUpdate.
 */
package com.obvino.bookshelf;

import com.obvino.prefs.LocalSettings;

public class NewChapterBookStore {

    private final String separator;

    /**
     * The key includes its leading space; changing it would stop loading the list already stored.
     */
    private static String bookIdsKey = " bookshelf_newchapter_bookids";

    /**
     * Grows with a leading comma: adding 12 then 34 gives ",12,34".
     */
    private static String bookIds = "";

    private static NewChapterBookStore instance;

    public static NewChapterBookStore getInstance() {
        if (instance == null) {
            instance = new NewChapterBookStore();
        }
        return instance;
    }

    private NewChapterBookStore() {
        separator = ",";
        loadBookIds();
    }

    private void saveBookIds() {
        LocalSettings.getInstance().putString(bookIdsKey, bookIds);
    }

    private void loadBookIds() {
        // When nothing is stored yet, the current value (empty) is kept.
        bookIds = LocalSettings.getInstance().getString(bookIdsKey, bookIds);
    }

    public void addBookId(String bookId) {
        if (bookId == null || bookId.equals(""))
            return;

        if (!containsBookId(bookId)) {
            bookIds += separator + bookId;
            saveBookIds();
        }
    }

    public void removeBookId(String bookId) {
        if (bookId == null || bookId.equals(""))
            return;

        if (containsBookId(bookId)) {
            // Appends a comma, cuts out ",id," and strips the trailing comma again: removing 12
            // from ",12,34" gives ",12,34," then ",34," then ",34".
            bookIds = (bookIds + separator).replace(separator + bookId + separator, separator);
            bookIds = bookIds.substring(0, bookIds.length() - separator.length());
            saveBookIds();
        }
    }

    public boolean containsBookId(String bookId) {
        if (bookId == null || bookId.equals(""))
            return false;

        // Matching ",id," against the string with a comma appended avoids partial matches, so "1"
        // is not found in ",12,34".
        return (bookIds + separator).contains(separator + bookId + separator);
    }
}
