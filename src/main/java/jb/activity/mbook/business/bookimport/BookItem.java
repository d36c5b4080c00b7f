package jb.activity.mbook.business.bookimport;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * One entry of the book import lists: a book file (type 1 epub, 2 txt, 3 umd) or a folder (type
 * -1). The date is the file's modified time as "yyyy-MM-dd HH:mm:ss". Two items are equal when
 * they have the same path.
 */
public class BookItem {
	private String name;
	private String path;
	private String date;
	private int type;
	private long size;
	private int itemCount;
	private boolean imported;
	private int ageGroup;

	/** First letters of the name, filled in by the sorter when it needs them. */
	public String initial;

	/** A folder and the number of entries in it. */
	public BookItem(String name, String path, String date, int type, int itemCount) {
		this.name = name;
		this.path = path;
		this.date = date;
		this.type = type;
		this.itemCount = itemCount;
	}

	/** A book file, its size in bytes and whether it is on the shelf already. */
	public BookItem(String name, String path, String date, int type, long size, boolean imported) {
		this.name = name;
		this.path = path;
		this.date = date;
		this.type = type;
		this.size = size;
		this.imported = imported;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	public String getDate() {
		return date;
	}

	public int getType() {
		return type;
	}

	public long getSize() {
		return size;
	}

	public int getItemCount() {
		return itemCount;
	}

	public boolean isImported() {
		return imported;
	}

	public void setAgeGroup(int ageGroup) {
		this.ageGroup = ageGroup;
	}

	/** The modified time in milliseconds; 0 when the date cannot be read. */
	public long getTime() {
		if (date == null) {
			return 0;
		}
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(date).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof BookItem && path != null && path.equals(((BookItem) o).path);
	}

	@Override
	public int hashCode() {
		return path == null ? 0 : path.hashCode();
	}
}
