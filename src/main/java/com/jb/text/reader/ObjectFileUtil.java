/*
 * Writes one object to a file and reads it back with Java serialization. Both methods report
 * failure through their result, false or null, after printing the stack trace, rather than
 * throwing.
 */
package com.jb.text.reader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ObjectFileUtil {
	public static boolean saveObject(String filePath, Object obj) {
		if (filePath == null || obj == null)
			return false;
		// Opening the stream replaces any existing file; an object that is not serializable makes
		// writeObject throw, so false is returned.
		try (FileOutputStream fos = new FileOutputStream(filePath)) {
			ObjectOutputStream out = new ObjectOutputStream(fos);
			out.writeObject(obj);
			out.flush();
			fos.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static Object loadObject(String filePath) {
		if (filePath == null)
			return null;
		File file = new File(filePath);
		// A missing path returns null without trying to read.
		if (!file.exists() || !file.isFile())
			return null;
		try (FileInputStream fis = new FileInputStream(filePath)) {
			ObjectInputStream in = new ObjectInputStream(fis);
			Object obj = in.readObject();
			fis.close();
			return obj;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
