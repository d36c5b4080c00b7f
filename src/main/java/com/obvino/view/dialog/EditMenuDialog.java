/*
 * Single-entry variant of the book menu whose item puts a recently-read list into edit mode and
 * closes the menu.
 */
package com.obvino.view.dialog;

import android.content.Context;
import android.view.View;

import com.obvino.recentlyread.RecentlyReadEditableListView;

import jb.activity.mbook.R;

public class EditMenuDialog extends BookMenuDialog {

	private RecentlyReadEditableListView editList = null;

	public EditMenuDialog(Context context, RecentlyReadEditableListView editList) {
		super(context);
		this.editList = editList;
		// Replacing both arrays after super gives addMenuItems one label and one icon to build.
		menuLabels = new int[] { R.string.menu_edit };
		menuIcons = new int[] { R.drawable.mb_menu_edit };
	}

	@Override
	protected View createView() {
		View view = super.createView();
		// Clears the root listener so that taps outside the item no longer dismiss the menu.
		menuView.setOnClickListener(null);
		return view;
	}

	@Override
	public void onClick(View v) {
		// The clicked view is not inspected, because after createView only the single item still
		// has this listener.
		editList.enterEditMode();
		dismiss();
	}
}
