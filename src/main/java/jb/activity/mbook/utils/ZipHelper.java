package jb.activity.mbook.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a zip file into a folder, copying through a buffer of the given size.
 */
public class ZipHelper {
	private final int bufferSize;

	public ZipHelper(int bufferSize) {
		this.bufferSize = bufferSize;
	}

	/** Every entry of the zip at zipPath is written under dir; an entry naming a path outside dir is an error. */
	public void unzip(String zipPath, String dir) throws IOException {
		File root = new File(dir);
		String rootPath = root.getCanonicalPath() + File.separator;
		InputStream in = new BufferedInputStream(new FileInputStream(zipPath));
		ZipInputStream zip = new ZipInputStream(in);
		try {
			byte[] buffer = new byte[bufferSize];
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				File target = new File(root, entry.getName());
				if (!target.getCanonicalPath().startsWith(rootPath)) {
					throw new IOException("zip entry outside the folder: " + entry.getName());
				}
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				target.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(target);
				try {
					int n;
					while ((n = zip.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
				} finally {
					out.close();
				}
			}
		} finally {
			zip.close();
		}
	}
}
