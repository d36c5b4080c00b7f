package jb.activity.mbook.business.bookimport;

import android.os.Environment;

/**
 * Where the book import scan starts.
 */
public class BookImportPaths {

	/** The storage mount root; its "emulated" entry is skipped by the scan. */
	public static String getDefaultRootPath() {
		return "/storage";
	}

	/** On newer systems only the app's shared external storage can be read. */
	public static String getNewSdkRootPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}
}
