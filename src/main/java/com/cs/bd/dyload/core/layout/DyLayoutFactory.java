/*
 * Creates layout views whose tag is a dotted class name by loading that class through the plugin
 * class loader and calling its (Context, AttributeSet) constructor. When that yields no view,
 * creation goes to the host's previous factory, if there is one.
 */
package com.cs.bd.dyload.core.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.cs.bd.commerce.util.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * 用插件的classLoader加载layout中的View
 */
public class DyLayoutFactory implements LayoutInflater.Factory {

    private LayoutInflater.Factory delegate;
    private ClassLoader classLoader;

    public DyLayoutFactory(LayoutInflater.Factory delegate, ClassLoader classLoader) {
        // The delegate may be null, but the loader may not, because every dotted tag is resolved
        // through it.
        if (classLoader == null) {
            throw new IllegalArgumentException("classLoader is null");
        }
        this.delegate = delegate;
        this.classLoader = classLoader;
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        View ret = null;
        try {
            // Tags without a dot, such as TextView, go straight to the delegate; with no delegate
            // null is returned and the LayoutInflater creates the view by its default path.
            if (name != null && name.contains(".")) {
                Class<?> clazz = Class.forName(name, true, classLoader);
                Constructor<?> constructor = clazz.getConstructor(Context.class, AttributeSet.class);
                ret = (View) constructor.newInstance(context, attrs);
            }
        } catch (ClassNotFoundException e) {
            Logger.i("wbq", "LayoutInflater.Factory", e);
        } catch (NoSuchMethodException e) {
            Logger.i("wbq", "LayoutInflater.Factory", e);
        } catch (IllegalAccessException e) {
            Logger.i("wbq", "LayoutInflater.Factory", e);
        } catch (InstantiationException e) {
            Logger.i("wbq", "LayoutInflater.Factory", e);
        } catch (InvocationTargetException e) {
            Logger.i("wbq", "LayoutInflater.Factory", e);
        }
        if (ret != null) {
            return ret;
        }
        // 使用宿主的Factory对布局进行加载
        if (delegate != null) {
            ret = delegate.onCreateView(name, context, attrs);
        }
        return ret;
    }

}
