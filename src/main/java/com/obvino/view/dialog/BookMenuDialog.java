/*
 * Popup menu built from two parallel arrays of label and icon resources: one equally weighted cell
 * per label, each tagged with its index. Clicking an item maps the index to an action (0 recently
 * read, 1 reading settings, 2 help, 3 the host's exit dialog) and then dismisses. Tapping the
 * menu's root view or releasing the menu key also dismisses it. The arrays are read when
 * createView runs, so a subclass can replace them before that to change the items.
 */
package com.obvino.view.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvino.DialogHost;
import com.obvino.help.HelpActivity;
import com.obvino.recentlyread.BookRecentlyReadActivity;
import com.obvino.setting.ReadSettingActivity;

import jb.activity.mbook.R;

public class BookMenuDialog extends PopupDialog implements View.OnClickListener {

	protected int[] menuLabels = {
			R.string.lastRead,
			R.string.read_setting
	};

	/**
	 * Shares positions with menuLabels, so it must have at least as many entries; only the first
	 * menuLabels.length icons are used.
	 */
	protected int[] menuIcons = { R.drawable.mb_menu_lastread,
			R.drawable.mb_menu_setting, R.drawable.mb_menu_help,
			R.drawable.mb_menu_exit };
	protected LayoutInflater inflater = null;
	protected LinearLayout menuContainer = null;
	protected View menuView = null;
	protected Context hostContext = null;

	public BookMenuDialog(Context context) {
		super(context);
		inflater = this.getLayoutInflater();
		hostContext = context;
	}

	@Override
	protected View createView() {
		View view = inflater.inflate(R.layout.mb_bookshelf_menu, null);
		view.setOnClickListener(this);
		menuContainer = (LinearLayout) view.findViewById(R.id.lyMenu);
		addMenuItems();
		menuView = view;
		return view;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Releasing the menu key closes the open menu, and the event is consumed so it does not go
		// on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			this.dismiss();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	protected void addMenuItems() {
		for (int i = 0; i < menuLabels.length; i++) {
			View item = inflater.inflate(R.layout.mb_book_menu_item, null);
			ImageView image = (ImageView) item.findViewById(com.cs.bd.ad.R.id.image);
			TextView text = (TextView) item.findViewById(com.cs.bd.ad.R.id.text);
			image.setImageResource(menuIcons[i]);
			text.setText(menuLabels[i]);
			// Zero width with weight 1 splits the row evenly among the items.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
			menuContainer.addView(item, params);
			item.setOnClickListener(this);
			// The tag carries the index that onClick maps to an action.
			item.setTag(i);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getTag() != null && v.getTag() instanceof Integer) {
			int tag = ((Integer) v.getTag()).intValue();
			if (tag == 0) {
				Intent intent = new Intent(getContext(),
						BookRecentlyReadActivity.class);
				getContext().startActivity(intent);

			} else if (tag == 1) {
				Intent intent = new Intent(getContext(),
						ReadSettingActivity.class);
				getContext().startActivity(intent);
			} else if (tag == 2) {
				Intent intent = new Intent(getContext(), HelpActivity.class);
				getContext().startActivity(intent);
			} else if (tag == 3 && hostContext instanceof DialogHost) {
				((DialogHost) hostContext).showExitDialog();
			}
			this.dismiss();
		} else if (menuView == v) {
			this.dismiss();
		}
	}
}
