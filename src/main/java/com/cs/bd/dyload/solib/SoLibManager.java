/*
 * Extracts native libraries for the device's ABI from a plugin package into a directory and
 * records each finished copy in multi-process SharedPreferences. copyPluginSoLib scans the zip
 * entries, builds a record key from package name, version code and file name, skips entries
 * already recorded whose file exists, and hands the rest to SoCopyTask, either inline or on one
 * background thread. A task writes the record only after its copy returns without IOException, so
 * a failed copy is attempted again on the next call.
 */
package com.cs.bd.dyload.solib;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import com.cs.bd.commerce.util.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 处理插件so库的复制
 */
public final class SoLibManager {

    private static SoLibManager instance = new SoLibManager();

    public static SoLibManager getInstance() {
        return instance;
    }

    private SoLibManager() {
    }

    private String getCpuAbi() {
        return Build.CPU_ABI;
    }

    /**
     * 复制so库到插件目录
     * @param sync 为true则同步复制，否则使用子线程
     */
    public void copyPluginSoLib(Context context, String pluginPackage, String soLibDir, boolean sync) {
        Logger.i("dy0load", "SoLibManager#copyPluginSoLib: " + pluginPackage + "  " + soLibDir);
        String cpuArchitect = getCpuAbi();
        Logger.i("dysolib", "cpuArchitect: " + cpuArchitect);

        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(pluginPackage);

            final Enumeration<? extends ZipEntry> entries = zipFile.entries();
            // The package is parsed again for its name and version; if that yields null nothing is
            // copied, though the finally block still closes the zip.
            PackageInfo info = ApkUtils.getPackageInfo(context, pluginPackage);
            if (info == null) {
                return;
            }

            // Example: package p.q at version 7 with entry lib/arm64-v8a/libx.so gives the key
            // p.q_7_libx.so, so a new version code forces a fresh copy.
            final String prefix = info.packageName + "_" + info.versionCode + "_";

            while (entries.hasMoreElements()) {
                final ZipEntry zipEntry = entries.nextElement();
                if (zipEntry.isDirectory()) {
                    continue;
                }
                final String name = zipEntry.getName();
                // Folder-name test on the entry path: "lib/arm64-v8a/libfoo.so" matches ABI
                // "arm64-v8a". Only Build.CPU_ABI is checked.
                if (name.endsWith(".so") && ("/" + name).contains("/" + cpuArchitect + "/")) {
                    String fileName = getFileName(name);
                    String markKey = prefix + fileName;
                    // Both checks are needed: a recorded key whose file was deleted, or a file
                    // with no record, is copied again.
                    if (isSoCopied(context, markKey)) {
                        File file = new File(soLibDir, fileName);
                        if (file.exists()) {
                            // so文件已存在，跳过
                            Logger.i("dysolib", "so库已经存在，不重复复制 " + name);
                            continue;
                        }
                    }
                    // Every task reads from this one open ZipFile, so the zip must stay open until
                    // each task has read its entry.
                    SoCopyTask soCopyTask = new SoCopyTask(context, zipFile, zipEntry, soLibDir, markKey);
                    if (sync) {
                        // 同步复制
                        soCopyTask.run();
                    } else {
                        executor.execute(soCopyTask);
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.e("dysolib", "复制so库出错：" + e.getMessage());
        } finally {
            if (zipFile != null) {
                final ZipFile zip = zipFile;
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            zip.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                };
                // In async mode the close is queued behind the copy tasks on the same
                // single-thread executor, so it runs only after they have read their entries.
                if (sync) {
                    r.run();
                } else {
                    executor.execute(r);
                }
            }
        }
    }

    private final String getFileName(String fullName) {
        int i = fullName.lastIndexOf("/");
        // lastIndexOf gives -1 when there is no slash, so the whole name is returned.
        return fullName.substring(i + 1);
    }

    public static void markSoCopied(Context c, String markKey) {
        // apply persists asynchronously, but the value is visible to isSoCopied in this process at
        // once.
        c.getSharedPreferences("preference_dyload_so_lib", Context.MODE_MULTI_PROCESS)
                .edit()
                .putBoolean(markKey, true)
                .apply();
    }

    public static boolean isSoCopied(Context c, String markKey) {
        return c.getSharedPreferences("preference_dyload_so_lib", Context.MODE_MULTI_PROCESS)
                .getBoolean(markKey, false);
    }

    private class SoCopyTask implements Runnable {
        private ZipFile zipFile;
        private Context c;
        private ZipEntry entry;
        private String fileName;
        private String destDir;
        private String markKey;

        SoCopyTask(Context c, ZipFile zipFile, ZipEntry entry, String destDir, String markKey) {
            this.zipFile = zipFile;
            this.c = c;
            this.entry = entry;
            fileName = getFileName(entry.getName());
            this.destDir = destDir;
            this.markKey = markKey;
        }

        private void copyEntry() throws IOException {
            final InputStream inputStream;
            inputStream = zipFile.getInputStream(entry);
            OutputStream outputStream = null;
            try {
                final File file = new File(destDir, fileName);
                // Creates the destination directory if it does not exist yet.
                file.getParentFile().mkdirs();

                outputStream = new FileOutputStream(file);
                copyStream(inputStream, outputStream);
                Log.d("dysolib", "copy so lib success:" + entry.getName() + " " + file.getAbsolutePath());
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException ignored) {
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }

        public void copyStream(InputStream in, OutputStream out) throws IOException {
            if (null == in || null == out) {
                return;
            }
            BufferedInputStream inputStream = new BufferedInputStream(in);
            BufferedOutputStream outputStream = new BufferedOutputStream(out);
            // The buffer length is what available() reports for the entry stream; 0 or less falls
            // back to 1024 bytes, read in a loop until -1.
            int bufferSize = estimateBufferSize(inputStream);
            byte[] data = new byte[bufferSize];
            int length;
            while ((length = inputStream.read(data, 0, bufferSize)) != -1) {
                outputStream.write(data, 0, length);
            }
            // copyStream closes both streams itself; the closes in copyEntry's finally then run
            // again with their IOExceptions ignored.
            outputStream.flush();
            outputStream.close();
            inputStream.close();
        }

        private int estimateBufferSize(InputStream in) throws IOException {
            if (null == in) {
                return 0;
            }
            int size = in.available();
            return size <= 0 ? 1024 : size;
        }

        @Override
        public void run() {
            try {
                copyEntry();
                SoLibManager.markSoCopied(c, markKey);
                Logger.i("dysolib", "copy so lib success: " + entry.getName());
            } catch (IOException e) {
                Logger.e("dysolib", "copy so lib failed: " + e.toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * A single executor on the singleton means the async copies and zip closes from every call run
     * one at a time in submission order.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

}
