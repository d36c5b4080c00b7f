/*
 * Resolves two device identifiers and keeps them in static fields for the life of the process: an
 * advertising id from Google Play services, and a 32-digit hex id generated locally. Each lookup
 * tries the local preferences, then the provider query, then a file in a hidden external-storage
 * folder, and writes the value back to whichever stores lacked it. getGaId and getGoId check
 * memory and the IdPreferences cache first, then fall to fetchGaId or fetchGoId. On the main
 * thread those start a background thread and return a placeholder string instead of blocking.
 */
package com.cs.statistic;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.cs.statistic.data.IdPreferences;
import com.cs.statistic.util.Logger;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * 获取用户的id，并且在有sd card写权限的情况下，将获取到的id缓存到sd中。
 */
class DeviceIdHelper {
    /**
     * Process-wide go id once resolved; fetchGoId fills it under goIdLock, and once it is
     * non-empty later calls return it directly.
     */
    private static String goId;
    /**
     * Guards the advertising-id load in fetchGaId: once true, loadGaId is not called again even if
     * gaId is still empty.
     */
    private static boolean goIdLoaded;
    /**
     * Advertising id, or the placeholder UNABLE-TO-RETRIEVE after a failed lookup; it is also
     * written from the background thread in loadGaId.
     */
    private static String gaId;
    /**
     * Zero-length arrays used only as monitors: goIdLock serialises fetchGoId, and gaIdLock
     * serialises the one-time loadGaId call.
     */
    private static byte[] goIdLock = new byte[0]; // sycn lock for GoId query
    private static byte[] gaIdLock = new byte[0]; // sycn lock for GaId
    /**
     * Evaluated once at class load as the external storage root plus a hidden .csproduct folder;
     * the trailing slash lets file names be appended directly.
     */
    private static String storageDir = Environment.getExternalStorageDirectory().getPath() + "/.csproduct/";

    /**
     * Returns the in-memory id when set, else the IdPreferences cached value, else whatever
     * fetchGaId yields. This method returns the placeholder UNABLE-TO-RETRIEVE to callers but
     * never copies it into the static field, so a later call tries again.
     */
    static String getGaId(Context context) {
        if (!TextUtils.isEmpty(gaId)) {
            return gaId;
        }
        IdPreferences idPreferences = new IdPreferences(context);
        // This local shadows the static field, so assigning the static one needs the class prefix,
        // as done below.
        String gaId = idPreferences.getCachedGaId();
        if (TextUtils.isEmpty(gaId)) { //如果是空的，那就要尝试获取一下
            gaId = fetchGaId(context);
        } else if (!"UNABLE-TO-RETRIEVE".equals(gaId)) {
            DeviceIdHelper.gaId = gaId;
        }
        return gaId;
    }

    /**
     * Returns the advertising id or UNABLE-TO-RETRIEVE. On the main thread with the provider
     * available, it starts a thread that reruns this method and returns the placeholder at once;
     * otherwise it loads under gaIdLock. Because loadGaId may still be waiting on Play services in
     * its own thread, the first synchronous call can also return the placeholder.
     */
    static String fetchGaId(final Context context) {
        // A null check, not an empty check, so a stored placeholder or empty value goes straight
        // to the final return.
        if (gaId == null) {
            if (Thread.currentThread() == Looper.getMainLooper().getThread() && IdPreferences.isProviderAvailable(context)) {
                //在主线程中就要开启一个线程去获取
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        fetchGaId(context);
                    }
                };
                thread.start();
                return "UNABLE-TO-RETRIEVE";
            } else {
                synchronized (gaIdLock) {
                    if (!goIdLoaded) {
                        loadGaId(context);
                        goIdLoaded = true;
                    }
                }
                if (TextUtils.isEmpty(gaId)) {
                    return "UNABLE-TO-RETRIEVE";
                }
            }
        }
        return gaId;
    }

    // 通过GMS进行获取GaId
    private static AsyncTask<Context, Void, String> gaIdTask = new AsyncTask<Context, Void, String>() {
        @Override
        protected String doInBackground(Context... params) {
            // google advertising id must be called in non-main thread
            AdvertisingIdClient.Info adInfo = null;
            try {
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(params[0]);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            String id = "UNABLE-TO-RETRIEVE";
            if (adInfo != null) {
                id = adInfo.getId();
            }
            return id;
        }
    };

    /**
     * Looks in order at the preference ga_id, the provider query, then the statistics_ga_id file,
     * and stops at the first non-empty value. A value from preferences is copied to the file only
     * when the file is missing. A value from the provider also goes back into preferences, and a
     * value from the file goes only into preferences. With none found, Play services is asked on a
     * new thread, so this method returns before gaId is set.
     */
    private static void loadGaId(final Context context) {
        final IdPreferences idPreferences = new IdPreferences(context);
        boolean idEmpty = false;
        boolean putId2Provider = true;
        boolean saveID2File = false;

        gaId = idPreferences.getString("ga_id");
        if (TextUtils.isEmpty(gaId)) { //如果是空的那就要重新获取
            gaId = idPreferences.queryFromProvider(context, "ga_id");
            if (TextUtils.isEmpty(gaId)) {
                gaId = readIdFile(context, "statistics_ga_id");
                if (TextUtils.isEmpty(gaId)) {
                    idEmpty = true;
                }
            } else {
                //如果从Provider中取到了id，那么看看有没有缓存到文件，有的话就不需要缓存，没有的话就需要缓存一下。
                saveID2File = !fileExists("statistics_ga_id");
            }
        } else {
            //从本地缓存中获取到了，那么看看有没有缓存到文件，有的话就不需要缓存，没有的话就需要缓存一下。
            saveID2File = !fileExists("statistics_ga_id");
            putId2Provider = false;
        }
        if (!TextUtils.isEmpty(gaId)) {
            if (saveID2File) {
                writeIdFile(context, "statistics_ga_id", gaId);
            }
            if (putId2Provider) {
                idPreferences.putString("ga_id", gaId);
            }
        }
        if (TextUtils.isEmpty(gaId)) { //前面的都没有获取到，那就通过安卓接口进行获取
            Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        // Blocks this worker thread for at most 10000 ms (10 seconds) waiting for
                        // the task's result; a timeout or other exception leaves gaId empty, and
                        // the check below turns it into the placeholder.
                        gaId = gaIdTask.execute(context).get(10000, TimeUnit.MILLISECONDS);
                    } catch (Exception e) {
                        //尝试去获取10秒钟，超过10秒则认为获取失败
                        //java.util.concurrent.TimeoutException
                        e.printStackTrace();
                    }
                    // Only a real id is persisted to preferences and the file; the placeholder
                    // stays in memory only.
                    if (TextUtils.isEmpty(gaId) || "UNABLE-TO-RETRIEVE".equals(gaId)) {
                        gaId = "UNABLE-TO-RETRIEVE";
                    } else {
                        idPreferences.putString("ga_id", gaId);
                        writeIdFile(context, "statistics_ga_id", gaId);//保存到文件中
                    }
                }
            };
            thread.start();
        }
    }

    /**
     * Mirrors getGaId for the go id, with NOT-READY as the placeholder; every path logs the
     * returned value under the TestId tag.
     */
    static String getGoId(Context context) {
        if (!TextUtils.isEmpty(goId)) {
            Logger.log("TestId", "sGoId: " + goId);
            return goId;
        }
        IdPreferences idPreferences = new IdPreferences(context);
        String goId = idPreferences.getCachedGoId();
        if (TextUtils.isEmpty(goId)) { //如果是空的，那就要尝试获取一下
            goId = fetchGoId(context);
        } else if (!"NOT-READY".equals(goId)) {
            DeviceIdHelper.goId = goId;
        }
        Logger.log("TestId", "goId: " + goId);
        return goId;
    }

    /**
     * Returns the go id, resolving it synchronously off the main thread. The emptiness check is
     * repeated inside goIdLock so that threads racing here resolve and persist the id once. Lookup
     * order and write-back follow loadGaId, but when every source is empty a new id is generated
     * locally instead of asking an outside service.
     */
    static String fetchGoId(final Context context) {
        if (!TextUtils.isEmpty(goId)) {
            return goId;
        }
        // Main thread with an available provider: resolve on a new thread and hand back NOT-READY
        // now.
        if (Thread.currentThread() == Looper.getMainLooper().getThread() && IdPreferences.isProviderAvailable(context)) {
            //在主线程中就要开启一个线程去获取
            Thread thread = new Thread() {
                @Override
                public void run() {
                    fetchGoId(context);
                }
            };
            thread.start();
            return "NOT-READY";
        }

        synchronized (goIdLock) {
            if (!TextUtils.isEmpty(goId)) {
                return goId;
            }
            final IdPreferences idPreferences = new IdPreferences(context);
            boolean idEmpty = false;
            boolean putId2Provider = true;
            boolean saveID2File = false;
            goId = idPreferences.getString("go_id");
            if (TextUtils.isEmpty(goId)) { //如果是空的
                goId = idPreferences.queryFromProvider(context, "go_id");
                if (TextUtils.isEmpty(goId)) {
                    goId = readIdFile(context, "statistics_go_id");
                    if (TextUtils.isEmpty(goId)) {
                        idEmpty = true;
                    }
                } else {
                    //如果从Provider中取到了id，那么看看有没有缓存到文件，有的话就不需要缓存，没有的话就需要缓存一下。
                    saveID2File = !fileExists("statistics_go_id");
                }
            } else {
                //从本地缓存中获取到了，那么看看有没有缓存到文件，有的话就不需要缓存，没有的话就需要缓存一下。
                saveID2File = !fileExists("statistics_go_id");
                putId2Provider = false;
            }
            // Generation happens only when preferences, provider and file are all empty; the new
            // id is then stored through putString.
            if (TextUtils.isEmpty(goId)) { //都没有获取到的话，那就要进行自我生成
                goId = generateGoId();
            }
            if (!TextUtils.isEmpty(goId)) {
                if (putId2Provider) {
                    idPreferences.putString("go_id", goId);
                }
                if (saveID2File) {
                    writeIdFile(context, "statistics_go_id", goId);
                }
            }
        }
        return goId;
    }

    /**
     * Builds a 32-digit hex string from a fresh Random; each digit carries 4 bits, so the id has
     * 128 random bits.
     */
    private static String generateGoId() {
        Random random = new Random();
        String id = randomHex(random, 32);//len为32
        return String.valueOf(id);
    }

    /**
     * Appends len digits, each r.nextInt(16) rendered in hex, so 10 becomes a and 3 stays 3; it
     * returns null only if an exception is caught.
     */
    private static String randomHex(Random r, int len) {
        try {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < len; i++)
                sb.append(Integer.toHexString(r.nextInt(16)));
            return sb.toString().toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the file under storageDir, or null when its canonical path leaves that folder (a
     * name like ../x) or when canonicalisation throws. The separator appended to base stops a
     * sibling folder such as .csproduct2 from matching the prefix.
     */
    private static File resolveIdFile(String fileName) {
        File file = new File(storageDir + fileName);
        try {
            String base = new File(storageDir).getCanonicalPath() + File.separator;
            if (file.getCanonicalPath().startsWith(base)) {
                return file;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Plain existence test on the path readIdFile uses, with no permission check; a false result
     * makes the callers write the file.
     */
    private static boolean fileExists(String fileName) {
        String filePath = storageDir + fileName;
        File file = new File(filePath);
        return file.exists();
    }

    /**
     * Reads one id from storageDir and returns null when the file is missing, empty or unreadable.
     * It locks on a string literal chosen by file name. Literals are interned, so writeIdFile
     * locks the very same object for the same name, and a read and a write of one file in this
     * process do not overlap.
     */
    private static String readIdFile(Context context, String fileName) {
        String id = null;
        String sysnObj = "default";
        if (fileName.equals("statistics_go_id")) {
            sysnObj = "statistics_go_id";

        } else if (fileName.equals("statistics_ga_id")) {
            sysnObj = "statistics_ga_id";
        }
        synchronized (sysnObj) {
            File file = new File(storageDir + fileName);
            if (file.exists()) {
                byte[] buff = new byte[1024];
                FileInputStream fileInputStream = null;
                try {
                    fileInputStream = new FileInputStream(file);
                    // A single read of up to 1024 bytes; anything beyond what this one call
                    // returns is ignored.
                    int len = fileInputStream.read(buff);
                    if (len > 0) {
                        byte[] target = new byte[len];
                        for (int i = 0; i < len; i++)
                            target[i] = buff[i];
                        id = new String(target, "utf-8");
                        // Trimming drops leading and trailing line breaks; the replacements below
                        // also remove any that sit inside the text.
                        id = id.trim();
                        if (id.contains("\r\n"))
                            id = id.replaceAll("\r\n", "");
                        if (id.contains("\n"))
                            id = id.replaceAll("\n", "");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (fileInputStream != null) {
                        try {
                            fileInputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return id;
    }

    /**
     * Overwrites the id file only when WRITE_EXTERNAL_STORAGE is granted; without that permission,
     * or when resolveIdFile rejects the name, it returns silently. It is also reached through the
     * provider's saveIdToSdCard call.
     */
    static void writeIdFile(Context context, String fileName, String id) {
        Logger.log("saveIdToSdCard fileName: " + fileName);
        int status = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Logger.log("saveIdToSdCard status: " + status);
        if (status != PackageManager.PERMISSION_GRANTED)
            return;
        String sysnObj = "default";
        if (fileName.equals("statistics_go_id")) {
            sysnObj = "statistics_go_id";

        } else if (fileName.equals("statistics_ga_id")) {
            sysnObj = "statistics_ga_id";
        }
        synchronized (sysnObj) {
            File file = resolveIdFile(fileName);
            if (file == null)
                return;
            Logger.log(file.getAbsolutePath(), false);
            FileOutputStream fileOutputStream = null;
            try {
                // Creates the hidden folder on the first write, since FileOutputStream cannot
                // create missing parent folders.
                file.getParentFile().mkdirs();
                fileOutputStream = new FileOutputStream(file);
                fileOutputStream.write(id.getBytes("utf-8"));
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
