/*
 * Full-screen activity that shows the book and chapter names from the intent over the current
 * theme background, with an ad loaded into adLayout. Touching the main layout closes it. The close
 * icon counts closes in preferences, sometimes opens the VIP guide, and then closes with
 * RESULT_OK. AdManager reports back through onResult, where error code 1 closes the screen.
 */
package jb.activity.mbook.pop_dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvino.BaseActivity;
import com.obvino.GlobalVar;
import com.jb.reader.view.ThemeManager;

import jb.activity.mbook.R;
import jb.activity.mbook.ads.AdCallback;
import jb.activity.mbook.ads.AdManager;
import jb.activity.mbook.ui.guide.VipGuideActivity;
import jb.activity.mbook.utils.PreferenceUtils;

/**
 * Actually the ad activity, but named dialog.
 */

public class ReadAdDialog extends BaseActivity implements View.OnClickListener, AdCallback{

	private View mainLayout;
	private TextView bookNameView, authorView, chapterView;
	private LinearLayout bottomLayout, adLayout;
	private ImageView closeIcon;
	
    private AdManager adManager;
    
    private int adState = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_read_ad);
		// The layout-in-screen and fullscreen flags hide the status bar so the page covers the
		// whole display.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		initViews();
		loadAd();
		applyBackground();
	}
	
	private void initViews() {
		
		Intent intent = this.getIntent();
		String bookName = intent.getStringExtra("bookName");
		String chaperName = intent.getStringExtra("chapterName");
		
		mainLayout = findViewById(R.id.main_layout);
		bookNameView = (TextView) findViewById(R.id.book_name);
		authorView = (TextView) findViewById(R.id.book_author);
		chapterView = (TextView) findViewById(R.id.book_chapter);
		bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
		adLayout = (LinearLayout) findViewById(R.id.ad_layout);
		closeIcon = (ImageView) findViewById(R.id.iv_banner_close);

		bookNameView.setText(bookName);
		chapterView.setText(chaperName);
		
		// Any touch on the main layout closes the screen at once with the slide animation;
		// returning false does not consume the event.
		mainLayout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
				return false;
			}
		});

        closeIcon.setOnClickListener(this);
        
        // The manager fills adLayout and calls onResult on this activity; it must exist before
        // loadAd runs in onCreate.
        adManager = new AdManager(this, adLayout);
        adManager.setCallback(this);
	}
	
	public void loadAd() {
		adManager.loadAd(8119, false);
	}
	
	/**
	 * Uses the current reading theme's background drawable; with no drawable the layout keeps its
	 * own background.
	 */
	public void applyBackground() {
		Drawable drawable = ThemeManager.loadCurrentTheme(this).getBackgroundDrawable();
        if (drawable != null && mainLayout != null) {
            mainLayout.setBackgroundDrawable(drawable);
        }
	}

	@Override
	public void onClick(View v) {
		
		if (v.getId() == R.id.iv_banner_close) {
			// The close count defaults to 1 when nothing is stored, so the first close reads 1.
			int adCloseNum = PreferenceUtils.getIntPref(ReadAdDialog.this, "time", "ad_close", 1);
			int adShowNum = PreferenceUtils.getIntPref(ReadAdDialog.this, "time", "ad_show", 0);

			// With adShowAll 0 the click does nothing: no count is stored and the screen stays
			// open.
			if (GlobalVar.adShowAll == 0) {
			    return;
			}
			if (GlobalVar.adShowTime == 0) {
				GlobalVar.adShowTime = 3;	// default show ad interval is 3
			}
			// Every close is counted. The guide opens when the stored close count is a multiple of
			// adShowTime and fewer than adShowAll guides have been shown; the show count then goes
			// up by one.
			PreferenceUtils.setIntPref(ReadAdDialog.this, "time", "ad_close", adCloseNum + 1);
			// The check uses the count read before the increment. With adShowTime 3, the values
			// read go 1, 2, 3, so the third close opens the guide, then the sixth, and so on.
			if (adCloseNum % GlobalVar.adShowTime == 0 &&
					adShowNum < GlobalVar.adShowAll) {
				PreferenceUtils.setIntPref(ReadAdDialog.this, "time", "ad_show", adShowNum + 1);
				
				openVipGuide();
			}
			setResult(Activity.RESULT_OK);
			finish();
		} 
	}
	
	private void openVipGuide() {
		VipGuideActivity.start(this, 111);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only request code 110 with RESULT_OK forwards success and closes; other results leave
		// the screen open.
		if (requestCode == 110 && resultCode == Activity.RESULT_OK) {
			setResult(Activity.RESULT_OK);
			finish();
            overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
		}
	}

	@Override
	public void onResult(int errorCode, String errorMessage) {
		// Error code 1 closes the screen; other codes keep it open.
		if (errorCode == 1) {
			finish();
		}
	}
}
