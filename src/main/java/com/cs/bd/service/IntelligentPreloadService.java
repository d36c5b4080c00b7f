package com.cs.bd.service;

import com.cs.bd.dyload.core.proxy.service.BaseProxyService;

/**
 * Forwards to the service class of this name inside the named plugin package.
 */
public class IntelligentPreloadService extends BaseProxyService {
    @Override
    public String getPluginPackageName() {
        return "com.cs.bd.ad.intelligent";
    }

    @Override
    public String getPluginClassName() {
        return "com.cs.bd.ad.intelligent.service.IntelligentPreloadService";
    }
}
