/*
 * Shows the about screen: a title bar, the installed version, and rows that open mail, the dialer,
 * a web page or in-app documents, or copy contact ids to the clipboard. onCreate wires every row
 * to the single onClick, which either starts an intent it built or acts directly. Skin and
 * night-mode changes re-theme the title bar and the dimming mask view.
 */
package com.obvino.help;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obvino.BaseActivity;
import com.obvino.GlobalVar;
import com.obvino.protocol.WebUrls;
import com.obvino.util.ToastUtils;
import com.obvino.view.TopView;

import jb.activity.mbook.R;
import jb.activity.mbook.bar.StatusBarBuilder;
import jb.activity.mbook.business.setting.skin.SkinResourceLoader;
import jb.activity.mbook.ui.activity.DetailActivity;
import jb.activity.mbook.utils.OverlayUtils;
import jb.activity.mbook.utils.TopViewUtil;

public class HelpAboutActivity extends BaseActivity implements View.OnClickListener {

	private HelpAboutActivity activity = this;
	private ClipboardManager clipboardManager;
	
	private TopView titleView;
	private View maskView;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mb_help_about_view_layout);
		clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		
		titleView = (TopView) this.findViewById(R.id.topview);
		TopViewUtil.setup(activity,titleView);
		titleView.setCenterTitle(R.string.setting_about_us);
		titleView.setCenterTitleVisibility(View.VISIBLE);
		titleView.setRightButtomsVisibility(View.GONE);
		titleView.setSelcetorVisibility(View.GONE);
		titleView.setSearchVisibility(View.GONE);
		titleView.setBaseActivity(activity);
		// If the package lookup throws, the version line keeps whatever text the layout gave it.
		try {
			((TextView) findViewById(R.id.help_ver)).setText(getString(R.string.burn_burn_current_version, getPackageManager().getPackageInfo(getPackageName(), 0).versionName));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		findViewById(R.id.tb_about_email).setOnClickListener(activity);
		findViewById(R.id.tb_about_service).setOnClickListener(activity);
		findViewById(R.id.tb_about_wechat).setOnClickListener(activity);
		findViewById(R.id.tb_about_qq).setOnClickListener(activity);
		findViewById(R.id.tv_right_1).setOnClickListener(activity);
		findViewById(R.id.tv_right_2).setOnClickListener(activity);
		View pageView = findViewById(R.id.tb_about_facebook);
		pageView.setOnClickListener(activity);
		// The social page row shows only for the "abroad" product type; its listener is still set,
		// but a gone view gets no taps.
		if(GlobalVar.getProductType().equals("abroad")){
			pageView.setVisibility(View.VISIBLE);
		}else{
			pageView.setVisibility(View.GONE);
		}
		
		// onSkinUpdated must run after titleView is assigned, because it skins that view.
		restartIfSessionInvalid();
		onSkinUpdated();
		
		maskView = new View(this);
		maskView.setBackgroundColor(getResources().getColor(R.color._B5000000));
		// The mask is applied here with false; onNightModeUpdated later passes true for the same
		// view.
		OverlayUtils.updateOverlay(this, maskView, false);
		
		initStatusBar();
	}
	

	private void initStatusBar() {
        StatusBarBuilder.with(this)
                .statusBarColor(R.color.white)
                .darkFont(true)
                .init();
    }
	 
	@Override
	public void onClick(View v) {
		// Stays null for the clipboard and document rows, so only the mail, page and dial rows
		// reach startActivity below.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.tb_about_email:
			intent = new Intent(Intent.ACTION_SENDTO);
			intent.setData(Uri.parse("mailto:" + getResources().getString(R.string.obvino_email)));
			// Example: gg number 123, version 2.1 and channel abc give the subject string followed
			// by 123V2.1Cabc.
			intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.helpaboutactivity_2)+ GlobalVar.getGGNum() + "V" + GlobalVar.version + "C" + GlobalVar.channel);
			break;
		case R.id.tb_about_facebook:
			Uri uri = Uri.parse("https://www.facebook.com/examplepage");
			intent = new Intent(Intent.ACTION_VIEW, uri);
			break;
		case R.id.tb_about_qq:

			ClipData clip = ClipData.newPlainText("obvino qq", getString(R.string.obvino_service_qq_content));
			clipboardManager.setPrimaryClip(clip);
			ToastUtils.showShortToast(HelpAboutActivity.this, "复制成功");
			break;
		case R.id.tb_about_wechat:
			// Reuses the clip variable declared in the qq case, since all cases of one switch
			// share a scope.
			clip = ClipData.newPlainText("obvino wechat", getString(R.string.obvino_weixin));
			clipboardManager.setPrimaryClip(clip);
			ToastUtils.showShortToast(HelpAboutActivity.this, "复制成功");
			break;
		case R.id.tb_about_service:
			intent = new Intent(Intent.ACTION_DIAL); 
			intent.setData(Uri.parse("tel:" + getResources().getString(R.string.obvino_phone)));
			break;
		case R.id.tv_right_1:

			// Terms and privacy open DetailActivity with a web address and a title, without going
			// through the intent below.
			DetailActivity.start(activity, WebUrls.serviceTermsUrl, getString(R.string.tip_string1));
			break;
		case R.id.tv_right_2:

			DetailActivity.start(activity, WebUrls.privacyPolicyUrl, getString(R.string.tip_string2));
			break;
		}

		if(intent != null) {
			// Any exception, such as ActivityNotFoundException when no app handles mail or
			// dialing, is swallowed and the tap does nothing.
			try {
				startActivity(intent);
			} catch(Exception e) {}
		}
	}
	
	@Override
	protected void onSkinUpdated() {
		super.onSkinUpdated();
		titleView.applySkin(SkinResourceLoader.getToolbarBackground(activity), SkinResourceLoader.getSearchDrawable(activity));
	}
	
	@Override
	protected void onNightModeUpdated() {
		super.onNightModeUpdated();
		OverlayUtils.updateOverlay(this, maskView, true);
	}
}
