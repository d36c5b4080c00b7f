package jb.activity.mbook.utils;

import android.content.Context;

public class ContextUtils {

    public static void init(Context context) {
    }

}
