/*
 * Process-wide holder of a cached thread pool that runs request Runnables, plus the application
 * Context used for network checks. init(Context) must be called before execute accepts work,
 * because execute drops commands while the context is null.
 */
package com.obvino.http;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestExecutor {

	private ExecutorService executor;

	private static RequestExecutor instance;

    private Context context=null;

	private static byte[] lock = new byte[0];

    private RequestExecutor() {
        // A cached pool creates threads on demand and reuses idle ones, so requests run
        // concurrently rather than queueing.
        executor = Executors.newCachedThreadPool();
    }


	public void init(Context context) {
        this.context=context.getApplicationContext();
    }
    public static RequestExecutor getInstance() {
        if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new RequestExecutor();
				}
			}
        }
        return instance;
    }
    public void execute(Runnable command) {
    	if(context!=null)
    		executor.execute(command);
    }
    
    public Context getContext(){
    	return context;
    }

    public int getNetworkType() {
        return NetworkType.getType(context);
    }
}
