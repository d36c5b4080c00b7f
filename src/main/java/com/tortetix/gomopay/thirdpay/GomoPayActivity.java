/*
 * Shows a GomoPayWebview as the whole content of this screen and destroys that view's WebView when
 * the activity is destroyed.
 */
package com.tortetix.gomopay.thirdpay;

import android.app.Activity;
import android.os.Bundle;

/**
 * for gomo third pays
 */
public class GomoPayActivity extends Activity {

    GomoPayWebview gomoPayWebview;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gomoPayWebview = new GomoPayWebview(this);
        setContentView(gomoPayWebview);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (gomoPayWebview != null) {
            gomoPayWebview.onDestroy();
        }
    }
}
