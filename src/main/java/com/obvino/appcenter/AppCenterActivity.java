package com.obvino.appcenter;

import android.app.Activity;

/**
 * The app center screen that the slide menu's free item and the protocol's funid 4495 / 4106
 * open, with the funid in the extra "appCenter_funid". Its callers use nothing but its name.
 */
public class AppCenterActivity extends Activity {
}
