/*
 * Loads the app's plugin jars in the background and serves them to callers by package name.
 * Creating the singleton starts a thread that reads the plugin configs, wakes threads blocked on
 * configLock, scans the plugin directory, and submits one load task per config to an executor in
 * priority order. Each task tries the scanned directory file and falls back to the copy packed in
 * assets. A successful load is registered in loadedPlugins, and every outcome is recorded in
 * loadStatus. Each final outcome calls notifyAll on the PluginConfig object, which is the monitor
 * awaitLoaded waits on. Listener callbacks are posted to a thread pool.
 */
package com.cs.bd.dyload.manager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.cs.bd.commerce.util.Logger;
import com.cs.bd.commerce.util.io.FileUtil;
import com.cs.bd.commerce.util.thread.Executor;
import com.cs.bd.commerce.util.thread.ThreadPool;
import com.cs.bd.dyload.core.CoreRuntime;
import com.cs.bd.dyload.solib.ApkUtils;
import com.cs.bd.dyload.solib.DyConfig;
import com.cs.bd.dyload.solib.LoadStatReporter;
import com.cs.bd.dyload.solib.PathUtil;
import com.cs.bd.dyload.solib.SoLibManager;
import com.cs.bd.dyload.solib.StreamUtil;
import com.cs.bd.dyload.solib.UrlChecker;
import com.cs.bd.dyload.core.proxy.provider.BaseProxyContentProvider;

import java.io.File;
import java.io.FileFilter;
import java.io.InputStream;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PluginManager {
    public static final CoreRuntime coreRuntime = new CoreRuntime();

    private volatile boolean initialized = false;
    private static volatile PluginManager instance;
    public static String baseDir;
    /**
     * Monitor with two jobs: it signals that pluginConfigs is ready, and it guards the decrement
     * of pendingLoadCount.
     */
    byte[] configLock = new byte[0];
    /**
     * Assigned once by the loader thread and null until then; getPluginConfig and awaitLoaded both
     * test for null.
     */
    Map<String, PluginConfig> pluginConfigs;
    Map<String, PluginInfo> loadedPlugins = new ConcurrentHashMap<String, PluginInfo>();
    /**
     * Status codes per package. A missing entry reads as 0, and both success and failure store 3,
     * which is the value isLoaded tests for.
     */
    Map<String, Integer> loadStatus = new ConcurrentHashMap<>();
    List<PluginListener> listeners = new CopyOnWriteArrayList<>();
    Map<String, Object> pluginObjects = new ConcurrentHashMap<>();
    List<String> assetPluginNames = new CopyOnWriteArrayList<>();   //在assets目录下的插件名
    /**
     * Number of load tasks not yet finished. The task that brings it to 0 fires
     * notifyAutoLoadFinish.
     */
    private volatile int pendingLoadCount;
    private long autoLoadStartTime;
    private Context appContext;

    /**
     * Loading starts here on a new thread as soon as the singleton is first created; init is not
     * needed to start it.
     */
    private PluginManager(Context context) {
        appContext = context.getApplicationContext();
        Logger.info("dytest", "isNewUrl:" + UrlChecker.isNewUrl(context));
        DyEnv.getInstance().init(appContext);
        baseDir = PathUtil.getBaseDir(appContext);
        startConfigLoad();
    }

    /**
     * Double-checked locking on a volatile field means only the first caller's context builds the
     * instance. Context arguments from later calls are ignored.
     */
    public static PluginManager getInstance(Context context) {
        if (instance == null) {
            synchronized (PluginManager.class) {
                if (instance == null)
                    instance = new PluginManager(context);
            }
        }
        return instance;
    }

    /**
     * 初始化DyManager
     */
    public void init() {
        // Only sets the initialized flag, which nothing else in this class reads.
        Logger.debug("dy0load", "DyManager#init() called");
        if (initialized) {
            return;
        }
        initialized = true;
    }

    private void startConfigLoad() {
        Runnable configLoader = new Runnable() {
            @Override
            public void run() {
                // pluginConfigs is assigned before notifyAll under configLock, so a waiter that
                // rechecks after waking sees the map. loadPlugins then runs on this same thread.
                pluginConfigs = PluginConfigLoader.load(appContext, true);
                Logger.debug("dy0load", "[DyManager#initPluginLoader] <wait-notify> notifyAll at mPluginConfigsWait-" + configLock.hashCode());
                synchronized (configLock) {
                    configLock.notifyAll();
                }
                loadPlugins();
            }
        };
        new Thread(configLoader).start();
    }

    public PluginConfig getPluginConfig(String pluginPkgName) {
        if (pluginConfigs == null || pluginPkgName == null) return null;
        return pluginConfigs.get(pluginPkgName);
    }

    public void awaitLoaded(String pluginPkgName) {
        // Returns at once if the plugin is already registered. Otherwise it blocks until the
        // configs exist and then, for an auto-load config, until that plugin's load reports a
        // final status.
        if (getLoadedPlugin(pluginPkgName) != null) return;

        // 插件配置尚未加载
        if (pluginConfigs == null) {
            Logger.debug("dy0load", "[DyManager#awaitLoadedLocked] <wait-notify> wait on mPluginConfigsWait-" + configLock.hashCode());
            synchronized (configLock) {
                try {
                    // Rechecked under the lock, so a notifyAll sent between the unlocked check and
                    // wait is not missed.
                    if (pluginConfigs == null) {
                        configLock.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
        // 没有找到对应的插件配置
        PluginConfig pluginConfig = getPluginConfig(pluginPkgName);
        // No config for this package means nothing will load it, so the method returns without
        // waiting.
        if (pluginConfig == null) return;

        // 对应的插件配置是自动加载的
        if (pluginConfig.isAutoLoad()) {
            if (isLoaded(pluginPkgName)) return;
            Logger.debug("dy0load", "[DyManager#awaitLoadedLocked] <wait-notify> wait on 1-PluginConfig-" + pluginConfig.hashCode());
            synchronized (pluginConfig) {
                try {
                    // Woken by notifyLoadSuccess, notifyLoadFailed or a load task that threw. Each
                    // of these stores 3 before notifying, so this recheck under the same monitor
                    // cannot miss the signal.
                    if (!isLoaded(pluginPkgName)) {
                        pluginConfig.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                }
            }
        } else {
            // loadPlugin skips non-auto-load configs, so waiting is allowed only while the status
            // reads 1. In any other unloaded state the caller gets IllegalStateException.
            if (isLoaded(pluginPkgName)) return;
            if (isLoading(pluginPkgName)) {
                Logger.debug("dy0load", "[DyManager#awaitLoadedLocked] <wait-notify> wait on 2-PluginConfig-" + pluginConfig.hashCode());
                synchronized (pluginConfig) {
                    try {
                        if (!isLoaded(pluginPkgName)) {
                            pluginConfig.wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Thread.currentThread().interrupt();
                    }
                }
                return;
            }
            throw new IllegalStateException("invoke DyManager#loadPlugin bebore DyManager#awaitLoadedLocked");
        }
    }

    private int getLoadStatus(String pluginPkgName) {
        Integer loaded = loadStatus.get(pluginPkgName);
        if (loaded == null) return 0;
        return loaded;
    }

    private void setLoadStatus(String pluginPkgName, int status) {
        Logger.debug("dy0load", "DyManager#setPluginLoadStatus() called with: pluginPkgName = [" + pluginPkgName + "], status = [" + status + "]");
        loadStatus.put(pluginPkgName, status);
    }

    private boolean isLoaded(String pluginPkgName) {
        return getLoadStatus(pluginPkgName) == 3;
    }

    private boolean isLoading(String pluginPkgName) {
        return getLoadStatus(pluginPkgName) == 1;
    }

    private void loadPlugins() {
        Logger.debug("dy0load", "DyManager#loadPlugins() called");
        notifyAutoLoadStart();
        // find and check sdcard plugin files.
        String storage = PathUtil.getPluginDir(appContext);
        // The filter is used only for its side effect of filling this map, and the return of
        // listFiles (null if the directory is missing) is ignored. The map keeps .jar files whose
        // path is not already registered and whose PackageInfo parses. A later file with the same
        // package name replaces an earlier one.
        final Map<String, PluginFile> packageName2PluginFiles = new HashMap<>();
        new File(storage).listFiles(new FileFilter() {
            @Override
            public boolean accept(final File file) {
                String fileName = file.getName();
                if (!fileName.endsWith(".jar")) {
                    Logger.warn("dy0load", "[DyManager#accept] invalid plugin file name:" + fileName);
                    return false;
                }
                PackageInfo packageInfo = null;
                boolean pathLoaded = isPluginPathLoaded(file.getAbsolutePath());
                if (!pathLoaded) packageInfo = ApkUtils.getPackageInfo(appContext, file.getAbsolutePath());
                if (packageInfo != null) {
                    packageName2PluginFiles.put(packageInfo.packageName, new PluginFile(file, packageInfo));
                    return true;
                }
                return false;
            }
        });
        // load each plugin
        Collection<PluginConfig> configs = this.pluginConfigs.values();
        // o2 - o1 puts higher priority first. With priorities 5 and 1, compare(5, 1) = 1 - 5 = -4,
        // so 5 is polled first. The capacity is kept at least 1 because PriorityQueue rejects 0.
        PriorityQueue<PluginConfig> queue = new PriorityQueue<PluginConfig>(Math.max(configs.size(), 1), new Comparator<PluginConfig>() {
            @Override
            public int compare(PluginConfig o1, PluginConfig o2) {
                return o2.priority - o1.priority;
            }
        });
        queue.addAll(configs);
        // Set before any task runs. With no configs nothing would ever decrement the count, so the
        // finish event fires directly here.
        pendingLoadCount = queue.size();
        if (pendingLoadCount == 0) {
            notifyAutoLoadFinish();
        }
        // Tasks run on a pool sized by DyEnv, so priority fixes only the submission order, not the
        // order loads complete.
        Executor executor = new Executor(DyEnv.getInstance().getThreadCount());
        for (; ; ) {
            if (queue.isEmpty()) break;
            final PluginConfig config = queue.poll();
            class PluginLoadTask implements Comparable<PluginLoadTask>, Runnable {
                PluginConfig pluginConfig;
                PluginFile pluginFile;

                @Override
                public int compareTo(@NonNull PluginLoadTask o) {
                    return o.pluginConfig.priority - pluginConfig.priority;
                }

                PluginLoadTask(PluginConfig pluginConfig, PluginFile pluginFile) {
                    this.pluginConfig = pluginConfig;
                    this.pluginFile = pluginFile;
                }

                @Override
                public void run() {
                    try {
                        // A RuntimeException, such as the IllegalArgumentException from
                        // loadInnerPlugin, still marks the package as 3 and wakes awaitLoaded
                        // waiters before it is rethrown.
                        loadPlugin(pluginConfig, pluginFile);
                    } catch (RuntimeException e) {
                        setLoadStatus(pluginConfig.packageName, 3);
                        synchronized (pluginConfig) {
                            pluginConfig.notifyAll();
                        }
                        throw e;
                    } finally {
                        // The decrement happens under configLock, so two tasks finishing together
                        // cannot read the same value, and exactly one of them sees 0.
                        int remaining;
                        synchronized (configLock) {
                            remaining = --pendingLoadCount;
                        }
                        if (remaining == 0) {
                            notifyAutoLoadFinish();
                        }
                    }
                }
            }
            // A config with no scanned file gets a null PluginFile, which loadPlugin treats as a
            // missing file.
            executor.execute(new PluginLoadTask(config, packageName2PluginFiles.get(config.packageName)));
        }

    }

    private void loadPlugin(PluginConfig pluginConfig, PluginFile pluginFile) {
        String pluginPkgName = pluginConfig.packageName;
        boolean pathLoaded = isPluginPathLoaded(pluginPkgName);
        if (pathLoaded) return;
        boolean autoLoad = pluginConfig.isAutoLoad();
        // Non-auto-load configs are left alone here, with no status stored and no event sent.
        if (!autoLoad) return;

        // Stores status 2 before any branch. notifySdcardFileError changes no status, so each
        // fallback below relies on loadInnerPlugin to report the final outcome.
        notifyLoadStart(pluginPkgName);
        // load from sdcard
        if (pluginFile == null) {
            notifySdcardFileError(pluginPkgName, 0, -4, "cannot find plugin file");
            loadInnerPlugin(pluginConfig);
            return;
        }

        File file = pluginFile.file;
        if (file == null || !file.exists()) {
            notifySdcardFileError(pluginPkgName, 0, -4, "cannot find plugin file");
            loadInnerPlugin(pluginConfig);
            return;
        }

        PackageInfo packageInfo = pluginFile.packageInfo;
        // Example: a directory file with versionCode 3 against an innerPluginVersion of 5 gives 3
        // < 5. The directory copy is then deleted and the asset copy is loaded. An equal or newer
        // directory file continues down this path.
        if (packageInfo.versionCode < pluginConfig.innerPluginVersion) {
            // sdcard 中的插件版本号比apk中内置的插件版本号低，
            // 则将sdcard中被升级的旧插件删除，然后重新加载apk中的插件
            prepareUpgrade(pluginConfig);
            Logger.debug("dytest", "内置插件升级：" + pluginPkgName + ", 内置插件版本号：" + pluginConfig.innerPluginVersion + ", sd卡插件版本号：" + packageInfo.versionCode);
            FileUtil.deleteFile(file.getAbsolutePath());
            loadInnerPlugin(pluginConfig);
            return;
        }

        // isValid depends on the loader, resources and context that attach builds, so validation
        // comes after attach.
        PluginInfo pluginInfo = PluginFactory.create(appContext, file, packageInfo, pluginConfig);
        pluginInfo.attach(appContext);
        Logger.debug("dy0load", "[DyManager#loadPlugins] unchecked plugin [" + pluginInfo + "]");

        if (!pluginInfo.isValid()) {
            // Both the loader directory and the jar are removed, so the bad file is not picked up
            // by the next scan.
            pluginInfo.deleteDataDir(appContext); // 清除脏数据
            FileUtil.deleteFile(pluginInfo.getFilePath());
            notifySdcardFileError(pluginPkgName, packageInfo.versionCode, -7, "create dyplugin fail");
            loadInnerPlugin(pluginConfig);
            return;
        }
        boolean versionMatch = pluginConfig.isInterfaceVersionMatch(pluginInfo.getInterfaceVersion());
        if (!versionMatch) {
            FileUtil.deleteFile(file.getAbsolutePath());
            notifySdcardFileError(pluginPkgName, packageInfo.versionCode, -5, describeVersionMismatch(pluginConfig, pluginInfo));
            // sdcard 插件接口库版本和宿主的接口库版本不匹配时，尝试加载inner插件
            loadInnerPlugin(pluginConfig);
            return;
        }
        registerPlugin(pluginConfig.packageName, pluginInfo);
    }

    private static String describeVersionMismatch(PluginConfig config, PluginInfo pluginInfo) {
        // Produces text such as "config:[2, 4] but file:5", giving the allowed range and the
        // plugin's value.
        return String.format("sdk interface version not match, config:[%d, %d] but file:%d", config.getMinInterfaceVersion(), config.getMaxInterfaceVersion(), pluginInfo.getInterfaceVersion());
    }

    /**
     * 加载apk中的插件
     */
    private boolean loadInnerPlugin(PluginConfig pluginConfig) {
        Logger.info("dy0load", "DyManager#loadInnerPlugin() called with: pluginConfig = [" + pluginConfig + "]");
        Logger.info("dytest", "DyManager#loadInnerPlugin()内置插件 called with: pluginConfig = [" + pluginConfig + "]");
        // This early return skips notifyLoadFailed, so no status is stored and no waiter is woken
        // on this path.
        if (pluginConfig == null || pluginConfig.packageName == null) {
            Log.e("dy0load", "[DyManager#loadInnerPlugin] parameter is null");
            return false;
        }
        // 复制内置插件
        File pluginDest = copyInnerPluginFile2(pluginConfig);
        // The asset is copied into the plugin directory as <hash>.jar, so later scans see it like
        // any other directory file. A failed copy is reported as error -8.
        if (pluginDest == null) {
            notifyLoadFailed(pluginConfig.packageName, 0, -8, "inner plugin file no cofig or copy fail");
            return false;
        }
        // The asset name is recorded as soon as the copy exists, before its PackageInfo is
        // checked.
        assetPluginNames.add(pluginConfig.fileNameInAssets);
        PackageInfo packageInfo = ApkUtils.getPackageInfo(appContext, pluginDest.getAbsolutePath());
        // 判断包信息是否有效
        if (packageInfo == null || (pluginConfig.packageName == null || !pluginConfig.packageName.equals(packageInfo.packageName))) {
            // A package name that differs from the config means the asset does not belong to this
            // entry, so the copy is deleted.
            FileUtil.deleteFile(pluginDest.getAbsolutePath());
            notifyLoadFailed(pluginConfig.packageName, (packageInfo == null ? 0 : packageInfo.versionCode), -6, "fail to get plugin PackageInfo");
            return false;
        }
        // A nonzero innerPluginVersion must equal the asset's versionCode. A mismatch is thrown as
        // a configuration error to the load task instead of being reported as a load failure.
        if (pluginConfig.innerPluginVersion != 0 && pluginConfig.innerPluginVersion != packageInfo.versionCode) {
            throw new IllegalArgumentException("\n插件配置错误！[" + pluginConfig.packageName + "]内置插件版本号为:" + packageInfo.versionCode + ", 而dyloadconfig.xml里inner_plugin_version设置为:" + pluginConfig.innerPluginVersion);
        }
        PluginInfo pluginInfo = PluginFactory.create(appContext, pluginDest, packageInfo, pluginConfig);
        pluginInfo.attach(appContext);
        Logger.debug("dy0load", "[DyManager#loadInnerPlugin] unchecked plugin [" + pluginInfo + "]");

        if (!pluginInfo.isValid()) {
            pluginInfo.deleteDataDir(appContext); // 清除脏数据
            FileUtil.deleteFile(pluginInfo.getFilePath());
            notifyLoadFailed(pluginConfig.packageName, packageInfo.versionCode, -7, "create dyplugin fail");
            return false;
        }
        // Unlike the directory path, an interface mismatch here has no further fallback: the copy
        // is deleted and the load fails with -5.
        boolean versionMatch = pluginConfig.isInterfaceVersionMatch(pluginInfo.getInterfaceVersion());
        if (!versionMatch) {
            FileUtil.deleteFile(pluginDest.getAbsolutePath());
            notifyLoadFailed(pluginConfig.packageName, packageInfo.versionCode, -5, describeVersionMismatch(pluginConfig, pluginInfo));
            return false;
        }
        // 注册插件实例，删除多余的插件文件
        registerPlugin(pluginConfig.packageName, pluginInfo);
        return true;
    }

    /**
     * 复制内置插件
     */
    private File copyInnerPluginFile2(PluginConfig config) {
        if (config == null) return null;
        Logger.debug("dy0load", "DyManager#copyInnerPluginFile() called with: pluginConfig.mPluginFileNameInAssets = [" + config.fileNameInAssets + "]");
        // String.hashCode can be negative, so the file name may start with '-'.
        String destFilePath = PathUtil.getPluginDir(appContext) + File.separator + config.packageName.hashCode() + ".jar";
        return copyAssetFile(config, destFilePath) ? new File(destFilePath) : null;
    }

    private boolean copyAssetFile(PluginConfig config, String destFilePath) {
        if (config == null || TextUtils.isEmpty(config.fileNameInAssets)) return false;
        Logger.debug("dy0load", "DyManager#copyInnerPluginFile() called with: pluginConfig.mPluginFileNameInAssets = ["
                + config.fileNameInAssets + "], destFilePath = [" + destFilePath + "]");
        boolean success = false;
        try {
            // Any error while opening or copying the asset is logged at debug level, and the
            // method returns false.
            InputStream in = appContext.getAssets().open(config.fileNameInAssets);
            StreamUtil.prepareStream(in);
            success = FileUtil.copyToFile(in, destFilePath);
        } catch (Throwable e) {
            Logger.debugWithThrowable("dy0load", "[DyManager#copyInnerPluginFile] ", e);
        }
        return success;
    }

    private PluginInfo getLoadedPlugin(String pluginPkgName) {
        if (pluginPkgName == null) {
            return null;
        }
        return loadedPlugins.get(pluginPkgName);
    }

    /**
     * With awaitLoad true this call may block, and it may throw IllegalStateException as described
     * in awaitLoaded. After a failed load it returns null.
     */
    public PluginInfo getPlugin(String pluginAlias, boolean awaitLoad) {
        if (awaitLoad) {
            awaitLoaded(pluginAlias);
        }
        return getLoadedPlugin(pluginAlias);
    }

    public boolean isPluginLoaded(String pluginAlias) {
        return getLoadedPlugin(pluginAlias) != null;
    }

    //检查插件路径是否已经被加载过，检查时遍历
    public boolean isPluginPathLoaded(String pluginPath) {
        // Linear scan over the registered plugins, comparing absolute paths exactly.
        if (pluginPath == null) return false;

        for (PluginInfo pluginInfo : loadedPlugins.values()) {
            if (pluginPath.equals(pluginInfo.getFilePath())) {
                return true;
            }
        }
        return false;
    }

    public void addListener(PluginListener l) {
        // Listeners live in a copy-on-write list, so one can be added while a callback is
        // iterating on the pool. A null listener is ignored.
        if (l != null)
            listeners.add(l);
    }

    void notifyLoadStart(final String pluginPkgName) {
        Logger.debug("dy0load", "DyManager#notifyLoadStart() called with: pluginPkgName = [" + pluginPkgName + "]");
        // The status is stored synchronously; the callback runs later on the pool.
        setLoadStatus(pluginPkgName, 2);
        ThreadPool.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (PluginListener l : listeners) {
                    l.onPluginLoadStart(pluginPkgName);
                }
            }
        });
    }

    void notifySdcardFileError(final String pluginPkgName, final int versionCode, final int errorType, final String errorMsg) {
        Logger.debug("dy0load", "DyManager#notifyLoadSdFileError() called with: pluginPkgName = [" + pluginPkgName + "], errorCode = [" + errorType + "], errorMsg = [" + errorMsg + "]");
        // Error -4 (no directory file) is not sent as a statistic, but listeners still hear about
        // it. This method changes no status and wakes no waiter.
        if (DyConfig.isStatEnabled(appContext) && errorType != -4) {//没有sd卡插件时不需要上报
            LoadStatReporter.reportLoadError(appContext, pluginPkgName, versionCode, errorType);
            Logger.debug("dytest", "sd卡插件加载错误，包名：" + pluginPkgName + ", errorcode：" + errorType + ", 原因：" + errorMsg);
        }
        ThreadPool.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (PluginListener l : listeners) {
                    l.onSdcardPluginFileError(pluginPkgName, errorType, errorMsg);
                }
            }
        });
    }

    void notifyLoadFailed(final String pluginPkgName, final int versionCode, final int errorType, final String errorMsg) {
        Logger.debug("dy0load", "DyManager#notifyLoadFailed() called with: pluginPkgName = [" + pluginPkgName + "], errorCode = [" + errorType + "], errorMsg = [" + errorMsg + "]");
        // Stores 3 and wakes awaitLoaded waiters, who then find no registered plugin and get null.
        setLoadStatus(pluginPkgName, 3);
        PluginConfig pluginConfig = getPluginConfig(pluginPkgName);
        if (pluginConfig != null) {
            synchronized (pluginConfig) {
                pluginConfig.notifyAll();
            }
            Logger.debug("dy0load", "[DyManager#notifyLoadFailed] <wait-notify> notifyAll on PluginConfig-" + pluginConfig.hashCode());
        }
        if (DyConfig.isStatEnabled(appContext)) {
            LoadStatReporter.reportLoadError(appContext, pluginPkgName, versionCode, errorType);
            Logger.debug("dytest", "插件加载失败，包名：" + pluginPkgName + ", errorcode：" + errorType + ", 原因：" + errorMsg);
        }
        ThreadPool.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (PluginListener l : listeners) {
                    l.onPluginLoadFailed(pluginPkgName, errorType, errorMsg);
                }
            }
        });
    }

    private void registerPlugin(String pluginPkgName, PluginInfo pluginInfo) {
        Logger.debug("dy0load", pluginInfo.packageName + " isLoadSoLib():" + pluginInfo.config.isLoadSoLib());
        Logger.debug("dytest", pluginInfo.packageName + " isLoadSoLib():" + pluginInfo.config.isLoadSoLib());
        // baseDir/<hash> is the per-package path handed to SoLibManager when native libraries are
        // wanted, and it is deleted otherwise.
        String fileName = getPluginPath(pluginPkgName);

        // 注册so库环境
        if (pluginInfo.config.isLoadSoLib()) {
            SoLibManager.getInstance().copyPluginSoLib(appContext, pluginInfo.getFilePath(), fileName, true);
        } else {
            //删掉多余的插件文件
            FileUtil.deleteFile(fileName);
        }

        // The plugin is registered before notifyLoadSuccess, so waiters woken there find it in
        // loadedPlugins.
        loadedPlugins.put(pluginInfo.getPackageName(), pluginInfo);
        notifyLoadSuccess(pluginPkgName);
    }

    void notifyLoadSuccess(final String pluginPkgName) {
        setLoadStatus(pluginPkgName, 3);
        PluginConfig pluginConfig = getPluginConfig(pluginPkgName);
        if (pluginConfig != null) {
            synchronized (pluginConfig) {
                pluginConfig.notifyAll();
            }
            Logger.debug("dy0load", "[DyManager#notifyLoadSuccess] <wait-notify> notifyAll on PluginConfig-" + pluginConfig.hashCode());
        }
        // Also signals the proxy content provider that this package is ready.
        BaseProxyContentProvider.signalReady(pluginPkgName);
        PluginInfo pluginInfo = getLoadedPlugin(pluginPkgName);
        // Statistics are reported only when enabled; listeners are told about the load either way.
        if (pluginInfo != null && DyConfig.isStatEnabled(appContext)) {
            LoadStatReporter.reportLoadSuccess(appContext, pluginPkgName, pluginInfo.versionCode);
            if (Logger.isDebugEnabled()) {
                Logger.debug("dy0load", "DyManager#notifyLoadSuccess() called with: pluginPkgName = [" + pluginPkgName + "], pluginInfo = [" + getLoadedPlugin(pluginPkgName) + "]");
                Logger.debug("dytest", "插件加载成功，包名：" + pluginPkgName + ", vesioncode：" + (pluginInfo.getVersionCode())); //日志打印关闭后不打印
            }
        }

        ThreadPool.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (PluginListener l : listeners) {
                    l.onPluginLoadSuccess(pluginPkgName);
                }
            }
        });
    }

    void notifyAutoLoadStart() {
        Logger.debug("dy0load", "DyManager#notifyAutoLoadStart() called");
        // The start time feeds the elapsed seconds logged by notifyAutoLoadFinish; for example,
        // 1500 ms prints as 1.500.
        autoLoadStartTime = System.currentTimeMillis();
        ThreadPool.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (PluginListener l : listeners) {
                    l.onAutoLoadPluginsStart();
                }
            }
        });
    }

    void notifyAutoLoadFinish() {
        Logger.debug("dy0load", "DyManager#notifyAutoLoadFinish() called, 耗时：" + String.format("%.3f", 1f * (System.currentTimeMillis() - autoLoadStartTime) / 1000));
        ThreadPool.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (PluginListener l : listeners) {
                    l.onAutoLoadPluginsFinish();
                }
            }
        });
    }

    public Object getPluginObject(String pluginPkgName) {
        PluginInfo pluginInfo = getLoadedPlugin(pluginPkgName);
        if (pluginInfo != null) {
            return pluginInfo.getInstance();
        }
        return null;
    }

    public static String getPluginPath(String pluginPkgName) {
        // Static, and uses the baseDir set by the constructor. Before the singleton exists baseDir
        // is null, so the path starts with "null". A null package name throws
        // NullPointerException.
        return baseDir + File.separator + pluginPkgName.hashCode();
    }

    private void prepareUpgrade(PluginConfig config) {
    }

    /**
     * Pairs a scanned jar with its already parsed PackageInfo, so loadPlugin does not parse the
     * file again.
     */
    class PluginFile {
        File file;
        PackageInfo packageInfo;

        PluginFile(File file, PackageInfo packageInfo) {
            this.file = file;
            this.packageInfo = packageInfo;
        }
    }
}
