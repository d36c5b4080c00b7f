/*
 * Fetches one book chapter from the server unless it is already on external storage, and parses
 * stored chapters back. While the reply is checked, every value read is copied into a buffer: the
 * "evrotia" and "ggbook" pair, the key/value headers, flag 1 with type 20007, then a
 * length-prefixed encrypted block. That copy is XORed with GlobalVar.getKA() and written to the
 * chapter file, and readChapter parses the same layout once the XOR is undone. Callers run
 * checkStorage, then poll the getters.
 */
package com.jb.chapter;

import android.os.Environment;

import com.obvino.GlobalVar;
import com.obvino.crypto.Decryptor;
import com.obvino.http.LegacyRequest;
import com.obvino.protocol.control.dataControl.BookContent;
import com.obvino.util.ByteWriter;
import com.obvino.util.ImageLoader;
import com.obvino.util.XorCipher;
import com.jb.reader.view.PageCache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import jb.activity.mbook.R;

import org.apache.http.HttpResponse;

public class BookDownloader implements LegacyRequest.Callback {
	
	/**
	 * True only after a reply was written here; a chapter found on disk sets ready but leaves this
	 * false.
	 */
	private boolean success = false;
	
	private int folderId = 0;
	private int fileId = 0;
	
	private boolean ready = false;
	/**
	 * Set only when the header pair matched but flag and type were not 1 and 20007.
	 */
	private boolean invalidFormat = false;
	/**
	 * String resource id for the failure; 0 until a failure path sets it.
	 */
	private int errorMessageId = 0;
	
	private String filePath = "";
	
	public BookDownloader(int folderId, int fileId) {
		this.folderId = folderId;
		this.fileId = fileId;
		// getFolderPath creates the folder if missing; file 3 of folder 12 yields a path ending in
		// "12/3".
		filePath = BookDownloader.getFolderPath(folderId) + "/" + Integer.toString(fileId);
	}
	
	public void checkStorage() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File file = new File(filePath);
			// A chapter already on disk is ready; otherwise it is fetched here, on the caller's
			// thread, before the caller polls the outcome.
			ready = file.exists();
			if (!ready) {
				LegacyRequest request = new LegacyRequest(GlobalVar.http_host + "?funid=4009&bookid=" + folderId + "&p=" + fileId);
				request.setCallback(this);
				request.run();
			}
		}
		else {
			ready = false;
			errorMessageId = R.string.no_sd_quit;
		}
	}

	@Override
    public void onNoNetwork(com.obvino.http.LegacyRequest request) {
        ready = false;
		errorMessageId = R.string.no_net_quit;
    }

	@Override
    public void onError(com.obvino.http.LegacyRequest request) {
        ready = false;
		errorMessageId = R.string.error_quit;
    }

	@Override
    public boolean isCancelled() {

        return false;
    }

	@SuppressWarnings("deprecation")
	@Override
    public void onResponse(com.obvino.http.LegacyRequest request, HttpResponse response) {
		File file = new File(filePath);
		file.deleteOnExit();
		boolean flag = false;
		// Non-200 replies fail with the generic message and the body is not read.
		if (response.getStatusLine().getStatusCode() == 200) {
			// bw re-encodes each value as it is read, so the stored file keeps the reply's layout
			// up to the end of the content block.
			ByteWriter bw = new ByteWriter();
			//先把不需要解密的部分读取出来
			DataInputStream is = null;
			DataInputStream data = null;
			try {
				is = new DataInputStream(response.getEntity().getContent());
				String head1 = is.readUTF();
				bw.writeUTF(head1);
				String head2 = is.readUTF();
				bw.writeUTF(head2);
				// A wrong pair leaves data null without setting invalidFormat, so it ends as a
				// plain error.
				if ("evrotia".equals(head1) && "ggbook".equals(head2)) {
					int headCount = is.readInt();
					bw.writeInt(headCount);
					String key, value;
					for (int i = 0; i < headCount; i++) {
						key = is.readUTF();
						bw.writeUTF(key);
						value = is.readUTF();
						bw.writeUTF(value);
					}
					int flag1 = is.readInt();
					bw.writeInt(flag1);
					int type = is.readInt();
					bw.writeInt(type);
					if (flag1 == 1 && type == 20007) {	//这里要重新读入图片资源
						int length = is.readInt();
						bw.writeInt(length);
						// The block is stored still encrypted; the decrypted copy only starts
						// image loads for src and bgsrc values.
						byte[] bs = BookDownloader.readBytes(is, length);
						bw.writeBytes(bs);
						
						byte[] decrypt = Decryptor.decrypt(bs);
						BookContent bookContent = new BookContent(decrypt);
						BookDownloader.preloadImages(bookContent.getContent(), "src");
						BookDownloader.preloadImages(bookContent.getContent(), "bgsrc");
						
						data = new DataInputStream(new ByteArrayInputStream(bw.toByteArray()));
						data.mark(0);
					}
					else {
						data = null;
						invalidFormat = true;
					}
					
				}
				else {
					data = null;
				}
			}
			catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				try {
					if (is != null) {
						is.close();
						is = null;
					}
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			if (data != null) {
				RandomAccessFile os = null;
				ByteArrayOutputStream baos = null;
				try {
	            	baos = new ByteArrayOutputStream();
	            	os = new RandomAccessFile(file, "rw");
	            	byte[] buffer = new byte[10 * 1024];
	            	int count = 0;
	            	while ((count = data.read(buffer)) != -1) {
	            		baos.write(buffer, 0, count);
	            	}
	            	// The whole copy is XORed with one key in a single pass.
	            	os.write(XorCipher.xorText(baos.toByteArray(), GlobalVar.getKA()));
	            	flag = true;
				}
				catch (IOException e) {
					e.printStackTrace();
				}
				finally {
					try {
						if (baos != null) baos.close();
						if (os != null) os.close();
						if (data != null) data.close();
					}
					catch (IOException e) {
						e.printStackTrace();
					}
				}
				// Removing the partial file stops a later checkStorage from treating it as ready.
				if (!flag) {
					file.delete();
				}
	        }
			
			if (flag) {
				success = true;
				ready = true;
			}
			else {
				errorMessageId = R.string.error_quit;
			}
		}
		else {
			ready = false;
			errorMessageId = R.string.error_quit;
		}
    }

	@Override
    public void onComplete(com.obvino.http.LegacyRequest request) {

    }
	
	public boolean getSuccess() {
		return success;
	}
	
	public boolean getReady() {
		return ready;
	}
	
	public int getErrorMessage() {
		return errorMessageId;
	}
	
	public boolean getInvalidFormat() {
		return invalidFormat;
	}
	
	/**
	 * Reads back a chapter file that onResponse stored (already undone from GlobalVar.getKA()):
	 * its 20007 block, or null when the bytes are not such a file.
	 */
	public static BookContent readChapter(byte[] file) {
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(file));
			if (!"evrotia".equals(in.readUTF()) || !"ggbook".equals(in.readUTF())) {
				return null;
			}
			for (int i = in.readInt(); i > 0; i--) {
				in.readUTF();
				in.readUTF();
			}
			// && short-circuits: type is read only after flag 1, and length only after type 20007;
			// truncated or undecodable input returns null.
			return in.readInt() == 1 && in.readInt() == 20007
					? new BookContent(Decryptor.decrypt(BookDownloader.readBytes(in, in.readInt()))) : null;
		}
		catch (Exception e) {
			return null;
		}
	}

	public static String getFolderPath(int folderId) {
		String folderPath = Environment.getExternalStorageDirectory().getAbsolutePath() 
				+ PageCache.getBurnFilesDir()
				+ Integer.toString(folderId);
		File file = new File(folderPath);
		if (!file.exists()) file.mkdirs();
		return folderPath;
	}
	
	private static byte[] readBytes(DataInputStream in, int length) throws IOException {
		// Without this check, a negative length would skip the loop and return an empty array.
		if (length < 0) {
			throw new IOException("Invalid length: " + length);
		}
		// Capacity is capped so a large declared length is not allocated up front.
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 8192));
		byte[] buffer = new byte[8192];
		int remaining = length;
		// read may return fewer bytes than asked; length 20000 takes 8192, 8192, then 3616. A
		// stream that ends early throws EOFException.
		while (remaining > 0) {
			int n = in.read(buffer, 0, Math.min(buffer.length, remaining));
			if (n == -1) {
				throw new EOFException();
			}
			out.write(buffer, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}
	
	/**
	 * Finds attr1, then the next '=' (61), then a value between two '"' (34), and starts loading
	 * that URL. For <img src="a.png"> with "src", '=' is at 8 and the quotes at 9 and 15, so
	 * "a.png" loads. Scanning resumes after the closing quote and stops at the first missing
	 * piece.
	 */
	public static void preloadImages(String content, String attr1) {
		int index = 0;
		int position;
		do {
			// "src" also matches inside "bgsrc", so the src pass loads those values too.
			position = content.indexOf(attr1, index);
			if (position != -1) {
				position += attr1.length();
				if ((position = content.indexOf(61, position)) != -1) {
					if ((position = content.indexOf(34, position + 1)) != -1) {
						if ((index = content.indexOf(34, position + 1)) != -1) {
							String url = content.substring(position + 1, index);
							ImageLoader.getInstance().loadImage(GlobalVar.bookCoverPath, url, null);
							index++;
							continue;
						}
						break;
					}
					break;
				}
				break;
			}
			break;
		} while (true);
	}
}
