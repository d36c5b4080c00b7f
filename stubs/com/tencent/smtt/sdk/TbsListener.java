package com.tencent.smtt.sdk;

/**
 * Stand-in for the X5 web engine's download and install listener, which no registry serves.
 */
public interface TbsListener {

    void onDownloadFinish(int code);

    void onInstallFinish(int code);

    void onDownloadProgress(int percent);
}
