/*
 * Gives plugin code a Context that runs on the host's base context but takes its resources,
 * assets, theme and class loader from the plugin. The constructor derives the assets and a new
 * theme from the plugin Resources, so those three stay consistent. Layout inflation is redirected
 * by getSystemService, which returns a DyLayoutInflater built with this context and therefore with
 * the plugin class loader.
 */
package com.cs.bd.dyload.core;

import android.annotation.TargetApi;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.view.LayoutInflater;

import com.cs.bd.commerce.util.Logger;
import com.cs.bd.dyload.core.layout.DyLayoutInflater;

/**
 * 插件环境的Context
 */
public class DyContext extends ContextWrapper {

    private ClassLoader classLoader;
    private Resources resources;
    private AssetManager assets;
    private Resources.Theme theme;
    private String pluginName;

    private LayoutInflater layoutInflater;

    public DyContext(String pluginName, Context hostContext, ClassLoader classLoader, Resources resources) {
        super(hostContext);
        this.classLoader = classLoader;
        this.resources = resources;
        assets = resources.getAssets();
        // The theme is created from the plugin resources but starts as a copy of the host's
        // current theme, so host theme attributes still apply to plugin views.
        theme = resources.newTheme();
        theme.setTo(hostContext.getTheme());
        this.pluginName = pluginName;
    }

    @Override
    public Resources getResources() {
        return resources;
    }

    @TargetApi(14)
    @Override
    public void registerComponentCallbacks(ComponentCallbacks callback) {
        getBaseContext().registerComponentCallbacks(callback);
    }

    @TargetApi(14)
    @Override
    public void unregisterComponentCallbacks(ComponentCallbacks callback) {
        getBaseContext().unregisterComponentCallbacks(callback);
    }

    @Override
    public Object getSystemService(String name) {
        // The inflater is wrapped once and cached, so every caller shares the same wrapper; every
        // other service is returned unchanged.
        Object ret = super.getSystemService(name);
        if (ret instanceof LayoutInflater) {
            if (layoutInflater == null) {
                layoutInflater = DyLayoutInflater.wrap((LayoutInflater) ret, this);
            }
            ret = layoutInflater;
        }
        if (ret == null) {
            Logger.i("dy0load", "[DyContext#getSystemService] returned: " + ret, new Throwable());
        }
        return ret;
    }

    @Override
    public AssetManager getAssets() {
        return assets;
    }

    @Override
    public Resources.Theme getTheme() {
        return theme;
    }

    @Override
    public String getPackageName() {
        return getBaseContext().getPackageName();
    }

    @Override
    public ClassLoader getClassLoader() {
        return classLoader;
    }

    @Override
    public Context getApplicationContext() {
        return this;
    }

}
