/*
 * Checks a downloaded skin archive and installs it on a background thread. It compares the file's
 * MD5 with the SkinInfo value, then unzips the archive into dataDir and writes the skin id to
 * id.txt. It reports PROGRESS_VERIFY and then PROGRESS_SAVE on the way, and hands the final error
 * code to the SkinTaskListener on the UI thread.
 */
package jb.activity.mbook.business.setting.skin;

import android.os.AsyncTask;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import jb.activity.mbook.utils.FileUtils;
import jb.activity.mbook.utils.ZipHelper;

public class SkinVerifyTask extends
		AsyncTask<SkinInfo, Integer, Integer> {

	/**
	 * Both are joined directly to file names, so callers must set them, with a trailing separator,
	 * before execute.
	 */
	public String skinDir;
	public String dataDir;

	private SkinTaskListener listener;

	@Override
	protected Integer doInBackground(SkinInfo... params) {
		return verifySkin(params);
	}

	@Override
	protected void onPostExecute(Integer result) {
		notifyResult(result);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		notifyProgress(values);
	}

	protected Integer verifySkin(SkinInfo... skinInfos) {
		// Only the first SkinInfo is used; calling execute with no arguments throws
		// ArrayIndexOutOfBoundsException.
		SkinInfo skinInfo = skinInfos[0];
		if (!verifyChecksum(skinInfo.getFileName(), skinInfo.getMd5())) {
			File file = new File(this.skinDir + skinInfo.getFileName());
			if (file.exists() && file.isFile()) {
				// The bad archive is deleted, so a redownload does not meet a stale file.
				file.delete();
			}
			return SkinTaskListener.ERROR_SIGN_FAILED;
		}

		// Runs only after the checksum matches, so an archive that fails the check is never
		// unzipped.
		if (!saveSkinAndUnzip(skinInfo.getFileName(), skinInfo.getSkinId())) {
			File file = new File(this.skinDir + skinInfo.getFileName());
			if (file.exists() && file.isFile()) {
				file.delete();
			}
			return SkinTaskListener.ERROR_SAVE_FAILED;
		}
		return SkinTaskListener.ERROR_NONE;
	}
	
	private boolean saveSkinAndUnzip(String filePath, int skinId) {
		publishProgress(SkinTaskListener.PROGRESS_SAVE);
		File txtFile = new File(dataDir + "id.txt");
		ZipHelper zipHelp = new ZipHelper(2049);
		try {
			// id.txt is written only after unzip returns without IOException, so the id is
			// recorded only for an archive that extracted.
			zipHelp.unzip(skinDir + filePath, this.dataDir);
			// With append set to false, each install replaces the previous id.
			FileWriter fw = new FileWriter(txtFile, false);
			BufferedWriter bf = new BufferedWriter(fw);

			bf.write(skinId + "");
			bf.newLine();
			bf.close();
			fw.close();
		} catch (IOException e1) {
			e1.printStackTrace();
			return false;
		}

		return true;
	}

	private boolean verifyChecksum(String filePath, String sign) {
		publishProgress(SkinTaskListener.PROGRESS_VERIFY);
		File file = new File(this.skinDir + filePath);
		if (file.exists() && file.isFile()) {
			String value = FileUtils.fileMd5(file);

			// A null expected MD5 or a missing file counts as a mismatch.
			if (sign != null && sign.equals(value)) {
				return true;
			}
		}
		return false;
	}

	protected void notifyProgress(Integer... progress) {
		// Runs on the UI thread through onProgressUpdate; with no listener set, the progress is
		// dropped.
		super.onProgressUpdate(progress);
		if (this.listener != null)
			listener.onProgress(progress);
	}

	protected void notifyResult(Integer result) {
		super.onPostExecute(result);
		if (this.listener != null) {
			listener.onResult(result);
		}
	}

	public void setOnSkinTaskListener(SkinTaskListener listener) {
		this.listener = listener;
	}

	public interface SkinTaskListener {

		public static final int ERROR_NONE = 0;
		public static final int ERROR_SIGN_FAILED = 0x66;
		/**
		 * Evaluates to 0x67, so the save failure always differs from the signature failure.
		 */
		public static final int ERROR_SAVE_FAILED = ERROR_SIGN_FAILED + 1;

		public static final int PROGRESS_VERIFY = -1;
		public static final int PROGRESS_SAVE = -2;

		public void onResult(Integer result);

		public void onProgress(Integer... progress);
	}
}
