package com.obvino.sign;

import android.app.Activity;

/**
 * The daily sign-in screen that the shelf banner's sign page and the protocol's funid 4565 open.
 * Its callers use nothing but its name.
 */
public class SignActivity extends Activity {
}
