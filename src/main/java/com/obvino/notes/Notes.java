package com.obvino.notes;

import com.obvino.database.BookManager;
import com.obvino.protocol.data.NoteInfo;

import java.util.List;

/**
 * The reader's notes, kept in BookManager's ReadNotes table.
 */
public class Notes {

	/** The notes of one chapter of a book. */
	public static List<NoteInfo> load(String bookId, int chapterId) {
		return BookManager.getInstance().getNotes(bookId, chapterId);
	}

	public static void addNote(NoteInfo note) {
		BookManager.getInstance().insertNote(note);
	}
}
