package com.obvino.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import jb.activity.mbook.R;

/**
 * A list with an optional title bar, a text shown in place of an empty list, and an edit panel
 * below it whose buttons (groupone select all, grouptwo clear, groupthree delete) reach the
 * subclass's onClick.
 */
public abstract class EditableListLayout extends LinearLayout implements View.OnClickListener {
	public TopView titleBar;
	protected TextView titleText;
	protected ListView listView;
	protected View editPanel;
	private View deleteButton;

	public EditableListLayout(Context context, AttributeSet attrs, boolean showTitleBar) {
		super(context, attrs);
		setOrientation(VERTICAL);
		inflate(context, R.layout.layout_editable_list, this);
		titleBar = (TopView) findViewById(R.id.editable_title_bar);
		titleBar.setVisibility(showTitleBar ? VISIBLE : GONE);
		titleText = (TextView) findViewById(R.id.editable_empty_text);
		listView = (ListView) findViewById(R.id.editable_list);
		editPanel = findViewById(R.id.editable_edit_panel);
		deleteButton = findViewById(R.id.groupthree);
		findViewById(R.id.groupone).setOnClickListener(this);
		findViewById(R.id.grouptwo).setOnClickListener(this);
		deleteButton.setOnClickListener(this);
	}

	public void showEmptyView() {
		listView.setVisibility(GONE);
		titleText.setVisibility(VISIBLE);
	}

	public void showListView() {
		titleText.setVisibility(GONE);
		listView.setVisibility(VISIBLE);
	}

	public void setEditMode(boolean editing) {
		editPanel.setVisibility(editing ? VISIBLE : GONE);
	}

	/** The delete button works only while something is selected. */
	public void setDeleteEnabled(boolean enabled) {
		deleteButton.setEnabled(enabled);
	}
}
