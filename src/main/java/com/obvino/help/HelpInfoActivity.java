/*
 * Shows a static help page under a back title bar, re-theming the bar when the skin changes and
 * the dimming mask when night mode changes.
 */
package com.obvino.help;

import android.os.Bundle;
import android.view.View;

import com.obvino.BaseActivity;
import com.obvino.view.TopView;

import jb.activity.mbook.R;
import jb.activity.mbook.business.setting.skin.SkinResourceLoader;
import jb.activity.mbook.utils.OverlayUtils;
import jb.activity.mbook.utils.TopViewUtil;

public class HelpInfoActivity extends BaseActivity {

	private HelpInfoActivity activity = this;
	
	private TopView titleView;
	private View maskView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mb_help_info_layout);
		
		titleView = (TopView) this.findViewById(R.id.topview);
		TopViewUtil.setup(activity,titleView);
		titleView.setBacktTitle(R.string.helpinfoactivity_1);
		titleView.setBaseActivity(activity);
		titleView.setRightButtomsVisibility(View.GONE);
		
		// onSkinUpdated comes after the titleView lookup, because it skins that view.
		restartIfSessionInvalid();
		onSkinUpdated();
		
		maskView = new View(this);
		maskView.setBackgroundColor(getResources().getColor(R.color._B5000000));
		// The overlay is applied with false at creation and with true each time night mode later
		// changes.
		OverlayUtils.updateOverlay(this, maskView, false);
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
	
	@Override
	public int getPageType() {
		return 0;
	}

}
