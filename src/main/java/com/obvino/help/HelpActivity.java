/*
 * Shows the settings screen: rows open the feedback, about and info screens or run an update
 * check, and language or skin are picked in dialogs that send local broadcasts. Progress of an
 * app-update download reaches the version line through two static fields: the manager set by
 * setDownloadManager and the live screen in instance. Whichever arrives second hooks the listener,
 * so the screen and the manager may appear in either order. onDestroy unhooks only while it is
 * still the live screen.
 */
package com.obvino.help;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.LocalBroadcastManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvino.BaseActivity;
import com.obvino.GlobalVar;
import com.obvino.download.AppDownloadTask;
import com.obvino.download.DownloadTask;
import com.obvino.slidemenu.BookShelfSlideMenuView;
import com.obvino.update.UpdateChecker;
import com.obvino.view.TopView;

import jb.activity.mbook.BurnApp;
import jb.activity.mbook.R;
import jb.activity.mbook.business.setting.feedback.FeedBackActivity;
import jb.activity.mbook.business.setting.skin.SkinResourceLoader;
import jb.activity.mbook.utils.PreferenceUtils;
import jb.activity.mbook.utils.OverlayUtils;
import jb.activity.mbook.utils.TopViewUtil;

public class HelpActivity extends BaseActivity implements View.OnClickListener, AppDownloadTask.DownloadListener2 {

	private TopView titleView;
	private HelpActivity activity = this;
	private ImageView pushSwitch;

	private TextView versionText;
	private View updateDot;

	private View infoItem = null;
	private View aboutItem = null;
	private View feedbackItem = null;
	private View updateItem = null;
	private View versionUpdateLayout;

	/**
	 * Shared across screens; it can be set before any HelpActivity exists and is read by each new
	 * screen in registerDownloadListener.
	 */
	private static AppDownloadTask downloadManager;

	/**
	 * The most recently created screen; onDestroy clears it only if no newer screen has replaced
	 * it.
	 */
	private static HelpActivity instance;
	private View maskView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mb_setting_software_activity);

		titleView = (TopView) this.findViewById(R.id.topview);
		TopViewUtil.setup(activity,titleView);
		titleView.setBacktTitle(R.string.setting);
		titleView.setBaseActivity(activity);

		feedbackItem = findViewById(R.id.helpfeedback);
		aboutItem = findViewById(R.id.helpabout);
		infoItem = findViewById(R.id.helpinfo);
		updateItem = findViewById(R.id.help_version_updata);
		pushSwitch = (ImageView) findViewById(R.id.setting_push_switch);
		versionUpdateLayout = findViewById(R.id.help_version_updata_ly);
		updateDot = findViewById(R.id.iv_point_update);
		versionText = (TextView) findViewById(R.id.help_now_version);

		// The update row is hidden unless GlobalVar.canVersionUpdata is set.
		if(GlobalVar.canVersionUpdata){
			versionUpdateLayout.setVisibility(View.VISIBLE);
		}else{
			versionUpdateLayout.setVisibility(View.GONE);
		}

		feedbackItem.setOnClickListener(this);
		aboutItem.setOnClickListener(this);
		infoItem.setOnClickListener(this);
		updateItem.setOnClickListener(this);
		pushSwitch.setOnClickListener(this);

		// Set before registerDownloadListener so that a manager arriving later through
		// setDownloadManager can also find this screen.
		instance = this;

		try {
			versionText.setText(getString(R.string.helpactivity_1) + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// The dot beside the update row follows BookShelfSlideMenuView.sMenuLocked.
		if(BookShelfSlideMenuView.sMenuLocked) {
			updateDot.setVisibility(View.VISIBLE);
		} else {
			updateDot.setVisibility(View.GONE);
		}

		registerDownloadListener();

		findViewById(R.id.setting_llyt_language).setOnClickListener(this);

		// When automatic language is off the label reads setting_language_name, otherwise
		// setting_language_type; onRestart repeats this so the label is current when the user
		// comes back.
		if(!BurnApp.isAutoLanguage())
			((TextView)findViewById(R.id.setting_tv_languagetype)).setText(R.string.setting_language_name);
		else
			((TextView)findViewById(R.id.setting_tv_languagetype)).setText(R.string.setting_language_type);


		findViewById(R.id.setting_llyt_skin).setOnClickListener(this);
		setLanguageEnabled(false);

		restartIfSessionInvalid();
		onSkinUpdated();
		
		maskView = new View(this);
		maskView.setBackgroundColor(getResources().getColor(R.color._B5000000));
		OverlayUtils.updateOverlay(this, maskView, false);
	}

	@Override
	public int getPageType() {
		return -1024;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.setting_llyt_language) {
			// Follow the system, simplified or traditional Chinese: BurnApp applies the choice.
			final String[] actions = { "jb.activity.mbook.action.LANGUAGE_CHANGED_TOFL",
					"jb.activity.mbook.action.LANGUAGE_CHANGED_TOCN", "jb.activity.mbook.action.LANGUAGE_CHANGED_TOTW" };
			choose(R.string.setting_language, new String[] { getString(R.string.setting_language_system),
					getString(R.string.setting_language_name), getString(R.string.setting_language_type) },
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// which is the index of the tapped item, so the items and actions
							// arrays must stay in the same order: tapping the second item sends
							// the TOCN action.
							LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(actions[which]));
						}
					});
		} else if (v.getId() == R.id.setting_llyt_skin) {
			// The built-in skins (ids 0 and 1, style 0): BurnApp tells the screens when it changed.
			choose(R.string.setting_skin, new String[] { getString(R.string.skin_type_01), getString(R.string.skin_type_02) },
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							PreferenceUtils.setSkinId(activity, which);
							PreferenceUtils.setSkinType(activity, 0);
							LocalBroadcastManager.getInstance(activity).sendBroadcast(
									new Intent("jb.activity.mbook.action.SKIN_CHANGTO_NEW"));
						}
					});
		} else if (v == feedbackItem) {
			startActivity(new Intent(activity, FeedBackActivity.class));
		} else if (v == aboutItem) {
			startActivity(new Intent(activity, HelpAboutActivity.class));
		} else if (v == infoItem) {
			startActivity(new Intent(activity, HelpInfoActivity.class));
		} else if (v == updateItem) {
			new UpdateChecker(activity, true, false).check();
		}
	}

	/**
	 * Shows a titled list dialog; tapping an item calls chosen with that item's index and closes
	 * the dialog.
	 */
	private void choose(int title, String[] items, final DialogInterface.OnClickListener chosen) {
		new AlertDialog.Builder(activity).setTitle(title).setItems(items, chosen).show();
	}

	@Override
	protected void onRestart() {
		if(!BurnApp.isAutoLanguage())
			((TextView)findViewById(R.id.setting_tv_languagetype)).setText(R.string.setting_language_name);
		else
			((TextView)findViewById(R.id.setting_tv_languagetype)).setText(R.string.setting_language_type);
		
		super.onRestart();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	public synchronized void setLanguageEnabled(boolean enabled) {

	}

	/**
	 * Does nothing until a manager has been set; otherwise it points the manager's listener at
	 * this screen.
	 */
	public void registerDownloadListener() {
		if (downloadManager != null)
			downloadManager.setListener(this);
	}

	@Override
	public void onDownloadProgress(DownloadTask downloadTask, final int progress) {
		// Example: progress 42 shows the helpactivity_2 text followed by 42%.
		versionText.setText(getString(R.string.helpactivity_2) + progress + "%");
	}

	@Override
	public void onDownloadFinished(DownloadTask downloadTask) {
		// Finishing and failing each replace the progress text with a fixed message.
		versionText.setText(getString(R.string.helpactivity_3));

	}

	@Override
	public void onDownloadFailed(DownloadTask downloadTask, int id, Exception e) {
		versionText.setText(getString(R.string.helpactivity_4));
	}

	@Override
	protected void onDestroy() {
		// Cleared so setDownloadManager and the manager no longer reach this destroyed screen.
		if (instance == activity) {
			instance = null;
			if (downloadManager != null)
				downloadManager.setListener(null);
		}
		super.onDestroy();
	}

	public static void setDownloadManager(AppDownloadTask manager) {
		// Kept statically so that a screen created later still picks it up in onCreate.
		downloadManager = manager;

		// If a screen is already open, it starts showing this manager's progress at once.
		if (instance != null) {
			instance.registerDownloadListener();
		}
	}

	/**
	 * Refreshes the skin name label, the title bar and the update dot image from the current skin;
	 * onCreate calls it only after the views are found.
	 */
	@Override
	protected void onSkinUpdated() {
		((TextView)findViewById(R.id.setting_tv_skintype)).setText(SkinResourceLoader.getSkinName(activity));
		titleView.applySkin(SkinResourceLoader.getToolbarBackground(activity), SkinResourceLoader.getSearchDrawable(activity));
		((ImageView)findViewById(R.id.iv_point_update)).setImageDrawable(SkinResourceLoader.getDotDrawable(activity));
	}
	
	@Override
	protected void onNightModeUpdated() {
		super.onNightModeUpdated();
		OverlayUtils.updateOverlay(this, maskView, true);
	}
}
