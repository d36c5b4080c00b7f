package com.obvino.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.obvino.BaseActivity;
import com.obvino.view.TopView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import jb.activity.mbook.R;
import jb.activity.mbook.utils.TopViewUtil;

/** A small screen on BaseActivity with a title bar, as the store's screens build theirs. */
public class TitledScreen extends BaseActivity {
    public TopView topView;

    /** Declares this test screen to the package manager and opens it. */
    public static TitledScreen open() {
        ActivityInfo info = new ActivityInfo();
        info.name = TitledScreen.class.getName();
        info.packageName = RuntimeEnvironment.getApplication().getPackageName();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateActivity(info);
        return Robolectric.buildActivity(TitledScreen.class).setup().get();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mb_book_bookserverpage);
        topView = new TopView(this);
        topView.setBacktTitle("Rankings");
        topView.setBaseActivity(this);
        ((LinearLayout) findViewById(R.id.bookserverpage_llyt_content)).addView(topView);
        TopViewUtil.setup(this, topView);
    }
}
