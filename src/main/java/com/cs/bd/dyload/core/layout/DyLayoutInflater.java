/*
 * Inflates plugin layouts with a clone of the host inflater that carries a DyLayoutFactory, and
 * retries with the unmodified host inflater when that fails. wrap builds the clone in the plugin
 * context, keeps the clone's previous factory as the delegate, and stores both inflaters. Each
 * overridden inflate overload tries the plugin inflater first, then the host one with the same
 * arguments.
 */
package com.cs.bd.dyload.core.layout;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cs.bd.commerce.util.Logger;

import org.xmlpull.v1.XmlPullParser;

/**
 * 插件的布局加载器，同时会使用宿主的LayoutInflater加载兜底
 */
public class DyLayoutInflater extends LayoutInflater {

    private LayoutInflater pluginInflater;
    private LayoutInflater hostInflater;

    public DyLayoutInflater(LayoutInflater hostInflater, LayoutInflater pluginInflater, Context context) {
        // The superclass is built from the plugin inflater, so overloads not overridden here, such
        // as inflate(XmlPullParser, ViewGroup, boolean), run without the host fallback.
        super(pluginInflater, context);
        this.hostInflater = hostInflater;
        this.pluginInflater = pluginInflater;
    }

    @Override
    public View inflate(int resource, ViewGroup root) {
        View ret;
        try {
            ret = pluginInflater.inflate(resource, root);
        } catch (Throwable t) {
            Logger.i("dy0load", "插件inflate异常，resource=" + resource, t);
            try {
                ret = hostInflater.inflate(resource, root);
            } catch (Throwable t2) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    t.addSuppressed(t2);
                }
                throw t;
            }
        }
        // A null result is logged with a stack trace but still returned.
        if (ret == null) {
            Logger.i("dy0load", "[DyLayoutInflater#inflate] inflate return null, resource=" + resource, new Throwable());
        }
        return ret;
    }

    @Override
    public View inflate(XmlPullParser parser, ViewGroup root) {
        View ret;
        try {
            ret = pluginInflater.inflate(parser, root);
        } catch (Throwable t) {
            Logger.i("dy0load", "插件inflate异常，parser=" + parser, t);
            try {
                ret = hostInflater.inflate(parser, root);
            } catch (Throwable t2) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    t.addSuppressed(t2);
                }
                throw t;
            }
        }
        if (ret == null) {
            Logger.i("dy0load", "[DyLayoutInflater#inflate] inflate return null, parser=" + parser, new Throwable());
        }
        return ret;
    }

    @Override
    public View inflate(int resource, ViewGroup root, boolean attachToRoot) {
        View ret;
        try {
            ret = pluginInflater.inflate(resource, root, attachToRoot);
        } catch (Throwable t) {
            Logger.i("dy0load", "插件inflate异常，resource=" + resource, t);
            try {
                ret = hostInflater.inflate(resource, root, attachToRoot);
            } catch (Throwable t2) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    t.addSuppressed(t2);
                }
                throw t;
            }
        }
        if (ret == null) {
            Logger.i("dy0load", "[DyLayoutInflater#inflate] inflate return null, resource=" + resource, new Throwable());
        }
        return ret;
    }

    @Override
    public LayoutInflater cloneInContext(Context newContext) {
        return pluginInflater.cloneInContext(newContext);
    }

    public static DyLayoutInflater wrap(LayoutInflater base, Context context) {
        // The factory's loader comes from context.getClassLoader(), which for a DyContext is the
        // plugin loader; base itself is left unchanged for use as the host fallback.
        LayoutInflater newInflater = base.cloneInContext(context);
        Factory oldFactory = newInflater.getFactory();
        DyLayoutFactory newFactory = new DyLayoutFactory(oldFactory, context.getClassLoader());
        newInflater.setFactory(newFactory);
        return new DyLayoutInflater(base, newInflater, context);
    }

}
