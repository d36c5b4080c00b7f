/*
 * Keeps one plugin jar's identity, taken from its PackageInfo, and after attach also keeps the
 * class loader, Resources and DyContext built for that jar. The load methods then create plugin
 * classes by name from that loader. A caller constructs the object, calls attach with the host
 * Context, and then checks isValid. attach calls the subclass hook onInitialize once the context
 * exists, and isValid also needs pluginInstance, which only a subclass can set. Project and
 * interface versions are read lazily from the manifest meta-data and cached.
 */
package com.cs.bd.dyload.manager;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.cs.bd.commerce.util.Logger;
import com.cs.bd.commerce.util.io.FileUtil;
import com.cs.bd.dyload.core.DyContext;
import com.cs.bd.dyload.core.PluginClassLoader;
import com.cs.bd.dyload.core.proxy.activity.ActivityProxy;
import com.cs.bd.dyload.core.proxy.activity.ActivityProxyContext;
import com.cs.bd.dyload.core.proxy.service.ProxyServiceHandler;
import com.cs.bd.dyload.core.proxy.service.ServiceContextWrapper;
import com.cs.bd.dyload.solib.ApkUtils;
import com.cs.bd.dyload.solib.DyConfig;

import java.io.File;
import java.lang.reflect.Constructor;

public abstract class PluginInfo {

    /**
     * Cached meta-data string. It stays null while the key is absent, so the lookup is repeated on
     * every call in that case.
     */
    private String projectVersion;
    /**
     * Cached parse result. A value of 0 means nothing has been found yet, so the version string is
     * parsed again on every call until a nonzero value appears.
     */
    private int interfaceVersion = 0;
    protected String packageName;
    protected int versionCode;
    protected String versionName;
    protected String filePath;
    protected PluginConfig config;
    protected ClassLoader classLoader;
    protected Resources resources;
    protected DyContext hostContext;
    /**
     * This class never assigns it, so isValid stays false until a subclass sets it.
     */
    protected Object pluginInstance;
    protected PackageInfo packageInfo;

    /* - - - - - - - - - - - - - - 可用 API - - - - - - - - - - - - - - - - - */

    /**
     * 使用PluginFactory来创建
     */
    public PluginInfo(Context context, File file, PackageInfo packageInfo, PluginConfig config) {
        // A null packageInfo leaves packageName null and the versions at their defaults, which
        // later makes isValid return false.
        this.filePath = file.getAbsolutePath();
        this.packageInfo = packageInfo;
        if (this.packageInfo != null) {
            this.packageName = this.packageInfo.packageName;
            this.versionName = this.packageInfo.versionName;
            this.versionCode = this.packageInfo.versionCode;
        }
        this.config = config;
    }

    protected abstract void onInitialize();

    /**
     * attach to host context, create ClassLoader, Resources and DyContext.
     */
    public void attach(Context context) {
        // The loader gets a per-package private directory from getDataDir, so packageName must
        // already be set here. When the loader is a PluginClassLoader it is also told the package
        // name.
        this.classLoader = ApkUtils.createClassLoader(context, getDataDir(context), this.filePath);
        if (classLoader instanceof PluginClassLoader) {
            PluginClassLoader pluginClassLoader = (PluginClassLoader) classLoader;
            pluginClassLoader.setPackageName(packageName);
        }
        this.resources = ApkUtils.createResources(context, this.filePath);
        // DyContext wraps the loader and resources, so it is built after both. onInitialize runs
        // last so that subclasses see a complete hostContext.
        this.hostContext = new DyContext(packageName, context, this.classLoader, this.resources);
        onInitialize();

        // Failures are only logged, never thrown, so callers must check isValid after attach.
        if (classLoader == null) {
            Logger.error("dy0load", "[DyPluginInfo#attachContext] createDexClassLoader fail");
        }
        if (resources == null) {
            Logger.error("dy0load", "[DyPluginInfo#attachContext] createResource fail");
        }
    }

    /**
     * @return true if available.
     */
    public boolean isValid() {
        // Needs the package name, every object attach builds and the instance a subclass sets. Any
        // one of them missing marks the plugin unusable.
        return !(TextUtils.isEmpty(packageName)
                || classLoader == null
                || resources == null || hostContext == null
                || pluginInstance == null);
    }

    protected String getDataDir(Context context) {
        // Context.getDir creates the directory if needed in the app's private storage with mode 0
        // (MODE_PRIVATE). The name depends on packageName, so attach and deleteDataDir both
        // resolve the same directory.
        File fileRoot = context.getDir("dex" + DyConfig.getDirSuffix(packageName), 0); // pluginPkgName
        return fileRoot.getAbsolutePath();
    }

    public String getFilePath() {
        return this.filePath;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public int getVersionCode() {
        return this.versionCode;
    }

    public DyContext getHostContext() {
        return this.hostContext;
    }

    public Object getInstance() {
        return pluginInstance;
    }

    // 根据名字 返回插件里的对应class类
    public Class<?> loadClass(String className) {
        // Any failure, including a null classLoader before attach, is logged and turned into null.
        try {
            return classLoader.loadClass(className);
        } catch (Throwable e) {
            Log.w("dy0load", "[DyPluginInfo#loadClass] failed, className=" + className, e);
        }
        return null;
    }

    public ProxyServiceHandler loadServicePlugin(String className, Service proxy) {
        try {
            // A null from loadClass, a missing public constructor taking ServiceContextWrapper or
            // a failing cast all throw inside this try, so the method returns null instead of
            // propagating.
            Class<?> interfaceClass = loadClass(className);
            Constructor<?> constructor = interfaceClass.getConstructor(ServiceContextWrapper.class);
            ServiceContextWrapper serviceCtx = new ServiceContextWrapper(this.getHostContext(), proxy);
            return (ProxyServiceHandler) constructor.newInstance(serviceCtx);
        } catch (Throwable e) {
            Log.w("dy0load", "[DyPluginInfo#loadDyServicePlugin] failed, className:" + className, e);
        }
        return null;
    }

    public ActivityProxy loadActivityPlugin(String className, Activity proxy) {
        try {
            Class<?> interfaceClass = loadClass(className);
            // Same contract as the service case: the plugin class needs a public constructor
            // taking ActivityProxyContext and must be an ActivityProxy, otherwise the result is
            // null.
            Constructor<?> constructor = interfaceClass.getConstructor(ActivityProxyContext.class);
            ActivityProxyContext ctx = new ActivityProxyContext(this.getHostContext(), proxy);
            return (ActivityProxy) constructor.newInstance(ctx);
        } catch (Throwable e) {
            Log.w("dy0load", "[DyPluginInfo#loadDyActivityPlugin] failed, className:" + className, e);
        }
        return null;
    }


    public void deleteDataDir(Context context) {
        // Removes the loader directory. The manager uses this to clear the data of a plugin that
        // failed isValid.
        String dataDir = getDataDir(context);
        FileUtil.deleteFile(dataDir);
    }


    /* - - - - - - - - - - - 常见配置参数 - - - - - - - - - - - - - - - - - - - - - */

    /**
     * @return meta-data中的项目版本串，由逗号分隔的 key:value 项组成
     */
    public String getProjectVersion() {
        // Each null link (packageInfo, applicationInfo, metaData) or a missing key leaves the
        // field null, and null is returned.
        if (projectVersion == null) {
            try {
                if (packageInfo != null && packageInfo.applicationInfo != null && packageInfo.applicationInfo.metaData != null) {
                    Bundle bundle = packageInfo.applicationInfo.metaData;
                    projectVersion = bundle.getString("com.cs.bd.dyProjectVersion");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return projectVersion;
    }

    /**
     * 接口版本号
     */
    public int getInterfaceVersion() {
        // Example: for "x:1,project-framework-vc: 12" the entries are "x:1" and
        // "project-framework-vc: 12". The second key matches and " 12" trims to 12. Only the value
        // is trimmed, so the key must appear without spaces. A null version string or a
        // non-numeric value is caught, logged, and leaves 0.
        if (interfaceVersion == 0) {
            String verAll = getProjectVersion();
            try {
                String[] verEntries = verAll.split(",");
                for (String entry : verEntries) {
                    String[] kv = entry.split(":");
                    if ("project-framework-vc".equals(kv[0])) {
                        interfaceVersion = Integer.parseInt(kv[1].trim());
                        break;
                    }
                }
            } catch (Exception e) {
                Log.w("dy0load", "[DyPluginInfo#getInterfaceVersion] ", e);
            }
        }
        Logger.debug("dy0load", "[DyPluginInfo#getInterfaceVersion] returned: " + interfaceVersion);
        return interfaceVersion;
    }

    @Override
    public String toString() {
        // interfaceVersion is printed as cached, so it reads 0 until getInterfaceVersion has found
        // a value.
        return String.format("DyPluginInfo--> "
                        + "mPackageName:%s"
                        + ", mInterfaceVersion:%d"
                        + ", mVersionCode:%d"
                        + ", mVersionName:%s"
                        + ", mFileAbsolutePath:%s"
                , packageName, interfaceVersion, versionCode, versionName, filePath);
    }
}
