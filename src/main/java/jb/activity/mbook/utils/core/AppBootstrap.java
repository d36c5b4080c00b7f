package jb.activity.mbook.utils.core;

import android.app.Application;

import com.obvino.init.AppInitializer;

/**
 * Process start: gives the app's modules (requests, settings, database, images, chapters, fonts)
 * the application context, so that services and receivers that run before any screen can use
 * them. The first screen then runs the rest of AppInitializer.
 */
public class AppBootstrap {

    public static void init(Application app) {
        AppInitializer.getInstance(app).initModules(app);
    }
}
