/*
 * Lazily created singleton whose only job is to build a new DialogManager for each activity it is
 * given.
 */
package com.obvino;

import android.app.Activity;

public class DialogManagerFactory {
    private static DialogManagerFactory instance;

    public static DialogManagerFactory getInstance() {
        if (instance == null) {
            instance = new DialogManagerFactory();
        }
        return instance;
    }

    public DialogManager createManager(Activity activity) {
        return new DialogManager(activity);
    }
}
