/*
 * Orders a list of BookItem by an int mode: 2 by name descending, 1 by getTime largest first, 0 by
 * initial letter ascending. Name and time sorting reorder the given list in place. Initial sorting
 * instead builds a new list by binary insertion, filling each item's missing initial lazily
 * through InitialHelper, and then repositions the element at index 0. compareInitials returns a
 * three-way code (0 before, 1 equal, 2 after) rather than a signed int, and findInsertPosition and
 * insertFirstItem depend on that encoding. Any other mode returns the list unchanged.
 */
package jb.activity.mbook.business.bookimport.until;

import jb.activity.mbook.business.bookimport.BookItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class BookSorter {
	private static BookSorter instance;

	public static BookSorter getInstance() {
		if (instance == null) {
			instance = new BookSorter();
		}
		return instance;
	}

	public ArrayList<BookItem> sort(int sortMethod, ArrayList<BookItem> fileList) {
		switch (sortMethod) {
		case 2:
			sortByName(fileList);
			break;
		case 1:
			sortByTime(fileList);
			break;
		case 0:
			// Mode 0 returns a new list and leaves the argument in its original order, unlike
			// modes 1 and 2.
			return sortByInitial(fileList);

		default:
			break;
		}

		return fileList;
	}

	private ArrayList<BookItem> sortByInitial(ArrayList<BookItem> fileList) {
		ArrayList<BookItem> temp = new ArrayList<BookItem>(fileList.size());
		for (int i = 0; i < fileList.size(); i++) {
			insertByInitial(temp, fileList.get(i));
		}

		return insertFirstItem(temp);
	}

	public void sortByName(ArrayList<BookItem> fileList) {
		Collections.sort(fileList, new Comparator<Object>() {

			@Override
			public int compare(Object object1, Object object2) {
				return compareItems((BookItem) object1, (BookItem) object2);
			}

			public int compareItems(BookItem file1, BookItem file2) {
				// Negating compareTo gives descending String order, so "b" comes before "a".
				return -(file1.getName().compareTo((file2).getName()));
			}

		});
	}

	public void sortByTime(ArrayList<BookItem> fileList) {
		Collections.sort(fileList, new Comparator<Object>() {

			@Override
			public int compare(Object object1, Object object2) {
				return compareItems((BookItem) object1, (BookItem) object2);
			}

			public int compareItems(BookItem file1, BookItem file2) {
				// Returns explicit -1, 0 or 1 instead of subtracting the two long times, which
				// avoids overflow when the difference does not fit in an int.
				if (file1.getTime() > file2.getTime())
					return -1;
				else if (file1.getTime() < file2.getTime())
					return 1;
				else {
					return 0;
				}
			}
		});
	}

	// The first item was added without comparison, so move it to its sorted place
	private ArrayList<BookItem> insertFirstItem(ArrayList<BookItem> srcFiles) {
		ArrayList<BookItem> books = srcFiles;
		if (books.size() == 0) {
			return books;
		}

		BookItem firstItem = books.get(0);
		books.remove(0);
		// A code of 1 or more means this element's initial equals or follows firstItem's, so
		// firstItem goes in front of the first such element. For example, initials [B, C] with
		// firstItem A put A at index 0; if none qualifies, it is appended.
		for (int i = 0; i < books.size(); i++) {
			if (compareInitials(books.get(i).initial.toCharArray(),
					firstItem.initial.toCharArray()) >= 1) {
				books.add(i, firstItem);
				return books;
			}
		}

		books.add(firstItem);
		return books;
	}

	private void insertByInitial(ArrayList<BookItem> fileList, BookItem item) {
		if (fileList.size() == 0) {
			fileList.add(item);
			return;
		}

		// The initial comes only from the first character of the name, so a name must be non-empty
		// or substring throws.
		if (item.initial == null) {
			item.initial = InitialHelper.getInstance().getInitial(
					item.getName().substring(0, 1));
		}
		int index = findInsertPosition(fileList, item.initial);
		fileList.add(index, item);
	}

	private int findInsertPosition(ArrayList<BookItem> fileList, String name) {
		int total = fileList.size();
		int index = total / 2;
		int end = total;
		int start = 0;

		if (fileList.get(0).initial == null) {
			fileList.get(0).initial = InitialHelper.getInstance().getInitial(
					fileList.get(0).getName().substring(0, 1));
		}
		// With one element, an existing initial that sorts before or equals the new one gives
		// index 1 (after it), which keeps equal initials in arrival order; one that sorts after
		// gives index 0.
		if (total == 1) {
			int result = compareInitials(fileList.get(0).initial.toCharArray(),
					name.toCharArray());
			if (result == 0) {
				return 1;
			} else if (result == 2) {
				return 0;
			} else if (result == 1) {
				return 1;
			}
		}

		if (total == 2) {
			int result = compareInitials(fileList.get(0).initial.toCharArray(),
					name.toCharArray());
			if (result == 2) {
				return 0;
			}
			if (fileList.get(1).initial == null) {
				fileList.get(1).initial = InitialHelper.getInstance()
						.getInitial(
								fileList.get(1).getName().substring(0, 1));
			}
			result = compareInitials(fileList.get(1).initial.toCharArray(),
					name.toCharArray());
			if (result == 0) {
				return 2;
			} else if (result == 2) {
				return 1;
			} else if (result == 1) {
				return 1;
			}
		}

		// Halves the range [start, end) until index reaches a bound. For example, with initials
		// [A, B, D] and new C: index 1 (B) is before, so start=1 and index=2; D is after, so end=2
		// and index=1, which equals start; the method returns 2, giving [A, B, C, D].
		while (!(index == start || index == end)) {
			if (fileList.get(index).initial == null) {
				fileList.get(index).initial = InitialHelper.getInstance()
						.getInitial(
								fileList.get(index).getName().substring(0, 1));
			}

			int result = compareInitials(fileList.get(index).initial
					.toCharArray(), name.toCharArray());
			if (result == 0) {
				start = index;
				index = (start + end) / 2;
			} else if (result == 2) {
				end = index;
				index = (start + end) / 2;
			} else if (result == 1) {
				return index + 1;
			}
		}

		// Releases the shared static converter only when the search ends by narrowing; the early
		// returns above leave it as it is.
		if (InitialHelper.chineseConverter != null) {
			InitialHelper.chineseConverter.close();
			InitialHelper.chineseConverter = null;
		}

		return index + 1;
	}

	// Returns 0 if init1 sorts before init2, 2 if after, 1 if equal (first letter case-insensitive, up to 6 chars)
	private int compareInitials(char[] init1, char[] init2) {
		// Codes 65 to 90 are ASCII 'A' to 'Z', and adding 32 lowercases them; only the first
		// character is folded. This changes the caller's array, but every caller passes a fresh
		// toCharArray copy, so the stored initials stay unchanged.
		if (init1[0] > 64 && init1[0] < 91) {
			init1[0] += 32;
		}

		if (init2[0] > 64 && init2[0] < 91) {
			init2[0] += 32;
		}

		// When one string is a proper prefix of the other, the shorter sorts first: "AB" against
		// "ABC" returns 0 at i=2. Characters beyond the sixth are ignored.
		for (int i = 0; i < 6; i++) {
			if (i == init1.length && i == init2.length) {
				return 1;
			} else if (i == init1.length) {
				return 0;
			} else if (i == init2.length) {
				return 2;
			}

			if (init1[i] > init2[i]) {
				return 2;
			} else if (init1[i] < init2[i]) {
				return 0;
			}
		}

		return 1;
	}
}
