/*
 * Downloads one skin archive through the shared DownloadManager, then hands itself to the
 * listener's onReady so that a verify task can report back through the SkinTaskListener methods.
 * Download progress goes out through onInstallProgress. The verify task's steps and its final code
 * come back through onProgress(Integer...) and onResult. A bad checksum or a failed save restarts
 * the download. startDownload counts every attempt in retryCount, and once that limit is reached
 * the listener gets onGiveUp and then onFailed. The listener, skin and position are shared by
 * every callback, and each status message carries the same position.
 */
package jb.activity.mbook.business.setting.skin;

import android.content.Context;

import com.obvino.GlobalVar;
import com.obvino.download.DownloadListener2;
import com.obvino.download.DownloadManager;
import com.obvino.download.DownloadTask;
import com.obvino.download.SimpleDownloadTask;
import com.obvino.util.SignUtil;

import jb.activity.mbook.R;
import jb.activity.mbook.business.setting.skin.SkinVerifyTask.SkinTaskListener;

public class SkinInstaller implements DownloadListener2, SkinTaskListener {

    private int position = -1;
    private String skinDir;
    private SimpleDownloadTask downloadTask = null;

    /**
     * Counts every download attempt, including the first, and is never reset, so the limit covers
     * this installer's whole life.
     */
    private int retryCount = 0;

    private SkinInfo skin;
    private InstallListener listener;

    private SkinSettingActivity activity;

    protected SkinInstaller(Context cox, SkinInfo skin, int position, String dataDir,
                            InstallListener listener) {
        this.skin = skin;
        this.listener = listener;
        this.position = position;
        // Passed to onReady as the folder the archive is verified from; the download itself
        // targets GlobalVar.skinPath.
        this.skinDir = cox.getFilesDir().getPath() + "/Skin/";
        // The context must be a SkinSettingActivity, or this cast throws ClassCastException; it is
        // kept so onCompleted can post to the UI thread.
        activity = (SkinSettingActivity) cox;

    }

    public void startInstall(boolean remove) {
        // With remove set, a task already queued for this URL whose control state is not 2 gets
        // state 2 and is removed, which stops it; in every other case, including remove set with
        // no queued task, a new download starts.
        if (remove == true
                && DownloadManager.getInstance().containsTask(skin.getDownloadUrl())
                && DownloadManager.getInstance().getTask(skin.getDownloadUrl())
                .getControlState() != 2) {
            DownloadManager.getInstance().getTask(skin.getDownloadUrl()).setControlState(2);
            DownloadManager.getInstance().removeTask(skin.getDownloadUrl());
        } else {
            startDownload(skin.getDownloadUrl(), GlobalVar.skinPath, skin.getFileName());
        }
    }

    @Override
    public void onProgress(Integer... values) {
        switch (values[0]) {
            // Both the verify and the save step show the same "installing" status.
            case SkinTaskListener.PROGRESS_SAVE:
                if (listener != null) {
                    listener.onStatusChanged(skin, position,
                            R.string.mb_skin_installing);
                }

                break;

            case SkinTaskListener.PROGRESS_VERIFY:
                if (listener != null) {
                    listener.onStatusChanged(skin, position, R.string.mb_skin_installing);

                }

                break;

            default:
                break;
        }
    }

    @Override
    public void onResult(Integer result) {
        // A null result falls through to the final branch and counts as a plain failure.
        if (result != null && result == SkinTaskListener.ERROR_NONE) {
            if (listener != null) {
                listener.onInstalled(skin, position);
            }
        } else if (result != null
                && result == SkinTaskListener.ERROR_SIGN_FAILED) {
            if (listener != null) {
                listener.onStatusChanged(skin, position, R.string.mb_filedamage_redownload);
            }
            // Goes through startDownload, so this redownload uses up one of the retries.
            startInstall(false);
        } else if (result != null
                && result == SkinTaskListener.ERROR_SAVE_FAILED) {
            if (listener != null) {
                listener.onStatusChanged(skin, position, R.string.mb_filedamage_redownload);
            }

            startInstall(false);
        } else {
            // Any code other than the three known ones ends the install without another download.
            if (listener != null) {
                listener.onStatusChanged(skin, position, R.string.mb_skinsetting_fail);
                listener.onFailed(skin, position);
            }
        }
    }

    public void startDownload(String downloadUrl, String dir, String filename) {
        // Example: the first download makes retryCount 1, and two redownloads make it 3; the next
        // call sees 3 and gives up.
        if (retryCount < 3) {
            retryCount++;
            downloadTask = new SimpleDownloadTask(downloadUrl, dir, filename);
            downloadTask.addListener(this);
            DownloadManager.getInstance().addTask(downloadTask.getKey(),
                    downloadTask);
        } else {
            if (listener != null) {
                listener.onGiveUp(skin, position);
                listener.onFailed(skin, position);
            }
        }
    }

    public void setOnFinishListener(InstallListener listener) {
        this.listener = listener;
    }

    public interface InstallListener {
        public void onGiveUp(SkinInfo skin, int skinPos);

        public void onInstalled(SkinInfo skin, int skinPos);

        public void onFailed(SkinInfo skin, int skinPos);

        public void onInstallProgress(SkinInfo skin, int skinPos,
                                      int progress);

        public void onReady(SkinTaskListener listener, String dir, SkinInfo skin);

        public void onStatusChanged(SkinInfo skin, int position, int resId);
    }

    @Override
    public void onCompleted(final DownloadTask task) {
        // Download callbacks may arrive off the main thread; posting here keeps the MD5 check and
        // listener calls on the UI thread.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // When the run state is 3, the MD5 check is skipped and the installer goes
                // straight to onReady.
                if (task.getRunState() != 3
                        && !SignUtil.checkFileMd5(GlobalVar.skinPath + skin.getFileName(), skin.getMd5())) {
                    // A task whose control state was set to 2 by startInstall(true) is not
                    // downloaded again.
                    if (downloadTask.getControlState() != 2) {
                        startInstall(false);
                    }
                } else if (listener != null) {
                    listener.onReady(SkinInstaller.this, skinDir, skin);
                }
            }

        });
    }

    @Override
    public void onError(DownloadTask task, int errorType, Exception tr) {
    }

    @Override
    public void onProgress(DownloadTask task, int progress) {
        if (listener != null) {
            listener.onInstallProgress(skin, position, progress);
        }
    }

    @Override
    public void onPaused(DownloadTask task) {
        // A paused download is reported as a give-up, but onFailed is not called.
        if (listener != null) {
            listener.onGiveUp(skin, position);
        }
    }
}
