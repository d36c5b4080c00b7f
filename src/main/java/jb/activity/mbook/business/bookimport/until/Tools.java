/*
 * Loads the native HanyuLib once, when the class loads, and forwards characters to its GetHanyul
 * function, returning -1 instead whenever the load failed.
 */
package jb.activity.mbook.business.bookimport.until;

public class Tools {
	static {
		boolean result = false;
		// Catching Error covers an UnsatisfiedLinkError from a missing library, so class
		// initialization still succeeds with loaded set to false.
		try {
			System.loadLibrary("HanyuLib");
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		} catch (Error e) {
			e.printStackTrace();
			result = false;
		}
		loaded = result;
	}

	/**
	 * This declaration has no initializer, so it does not overwrite the value assigned in the
	 * static block above it.
	 */
	private static boolean loaded;

	public Tools() {

	}

	public int convert(int str) {
		int result = -1;
		if (!loaded) {
			return result;
		}
		result = GetHanyul(str);
		return result;
	}

	public native int GetHanyul(int str);

}
