package com.cs.bd.dyload.core.proxy.service;

import android.app.Service;
import android.content.ContextWrapper;
import android.view.LayoutInflater;

import com.cs.bd.dyload.core.DyContext;
import com.cs.bd.dyload.core.layout.DyLayoutInflater;

import java.lang.ref.WeakReference;

/**
 * Plugin service context built on the host DyContext. The service is held only weakly.
 */
public class ServiceContextWrapper extends ContextWrapper {
    private WeakReference<Service> serviceRef;
    private DyContext hostContext;
    private LayoutInflater inflater;

    public ServiceContextWrapper(DyContext hostContext, Service service) {
        super(hostContext);
        this.hostContext = hostContext;
        this.serviceRef = new WeakReference<Service>(service);
    }

    /**
     * Any LayoutInflater is replaced by a single DyLayoutInflater that wraps it. It is created on
     * first request and reused after that.
     */
    @Override
    public Object getSystemService(String name) {
        Object service = super.getSystemService(name);
        if (service instanceof LayoutInflater) {
            if (inflater == null) {
                inflater = DyLayoutInflater.wrap((LayoutInflater) service, this);
            }
            return inflater;
        } else {
            return service;
        }
    }
}
