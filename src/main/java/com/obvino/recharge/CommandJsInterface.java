package com.obvino.recharge;

import android.webkit.JavascriptInterface;

/**
 * A page's command object: the page hands one JSON command text to do_command.
 */
public abstract class CommandJsInterface {

    @JavascriptInterface
    public abstract void do_command(String parm);
}
