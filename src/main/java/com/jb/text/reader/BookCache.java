/*
 * Single shared cache of up to three open books. openBook returns a matching cached book, or
 * creates one through Book.create and keeps it only if it reports ready or end.
 */
package com.jb.text.reader;

import java.util.ArrayList;
import java.util.List;

public class BookCache {
	private static BookCache instance;

	private List<Book> books = new ArrayList<Book>(3);

	private BookCache() {
	}

	public static BookCache getInstance() {
		if (instance == null) {
			instance = new BookCache();
		}
		return instance;
	}

	public Book openBook(int bookId, int format, String filePath) {
		// fall back to the format given by the file extension
		if (!Book.isValidId(format)) {

			format = Book.getFormat(filePath);
		}
		for (int i = 0; i < books.size(); i++) {
			Book book = books.get(i);

			if (book.matches(bookId, format, filePath))
				return book;
		}

		Book book = Book.create(bookId, format, filePath);
		if (book == null)
			return null;
		// A ready book is cached as is; an ended one is cached and then opened; any other new book
		// is returned as null and not kept.
		if (book.isReady()) {
			addToCache(book);
			return book;
		}
		if (book.isEnd()) {
			addToCache(book);
			book.open();
			return book;
		}

		return null;
	}

	// keeps at most three books, recycling the oldest first
	private void addToCache(Book book) {
		while (books.size() >= 3) {
			Book obsolete = books.get(0);
			obsolete.recycle();
			books.remove(0);
		}

		books.add(book);
	}
}
