package com.burn.book;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.obvino.BaseActivity;
import com.obvino.fragment.BookFragmentActivity;

import jb.activity.mbook.R;

/**
 * The splash. As a BaseActivity it sets the app up on creation; after a short look at the splash
 * it goes on to the next page.
 */
public class StartActivity extends BaseActivity {

    private static final long SPLASH_MILLIS = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_splash);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    startNextPage();
                }
            }
        }, SPLASH_MILLIS);
    }

    /** Opens the main screen and closes the splash. */
    protected void startNextPage() {
        startActivity(new Intent(this, BookFragmentActivity.class));
        finish();
    }
}
