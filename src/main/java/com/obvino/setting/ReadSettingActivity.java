package com.obvino.setting;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.obvino.BaseActivity;
import com.obvino.GlobalVar;
import com.obvino.prefs.LocalSettings;
import com.obvino.view.TopView;

import jb.activity.mbook.R;
import jb.activity.mbook.utils.TopViewUtil;

/**
 * The reader's further settings, opened from the reading menu and the shelf menu: the page turn
 * mode, and whether the volume keys turn pages. A page mode is kept and announced on
 * "broadcast_pagemode_change", which an open reading screen answers by rebuilding its page view.
 */
public class ReadSettingActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

	/** The page modes the page view knows, in the order of the buttons. */
	private static final String[] PAGE_MODES = { "仿真翻页", "水平滑屏", "上下滑屏", "无翻页效果" };
	private static final int[] MODE_BUTTONS = { R.id.rb_page_mode_curl, R.id.rb_page_mode_slide,
			R.id.rb_page_mode_scroll, R.id.rb_page_mode_none };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_read_setting);
		TopView topView = (TopView) findViewById(R.id.read_setting_top);
		topView.setBacktTitle(R.string.read_setting);
		topView.setBaseActivity(this);
		TopViewUtil.setup(this, topView);
		RadioGroup group = (RadioGroup) findViewById(R.id.rg_page_mode);
		for (int i = 0; i < PAGE_MODES.length; i++) {
			if (PAGE_MODES[i].equals(GlobalVar.pageMode)) {
				((RadioButton) findViewById(MODE_BUTTONS[i])).setChecked(true);
			}
		}
		group.setOnCheckedChangeListener(this);
		CheckBox volumeKeys = (CheckBox) findViewById(R.id.cb_volume_keys);
		volumeKeys.setChecked(GlobalVar.volumeSwitch);
		volumeKeys.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				GlobalVar.volumeSwitch = checked;
				LocalSettings.getInstance().setVolumeSwitch(checked);
			}
		});
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		for (int i = 0; i < MODE_BUTTONS.length; i++) {
			if (MODE_BUTTONS[i] == checkedId) {
				GlobalVar.setFlipPageMode(PAGE_MODES[i]);
				LocalSettings.getInstance().setPageMode(PAGE_MODES[i]);
				sendBroadcast(new Intent("broadcast_pagemode_change"));
			}
		}
	}
}
