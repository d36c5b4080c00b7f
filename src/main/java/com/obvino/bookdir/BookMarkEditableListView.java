/*
 * Presents bookmarks as an editable list on top of EditableListLayout. One BookmarkListAdapter
 * serves as both the adapter and the item-click listener of the inherited listView. Theme changes
 * restyle the panel and are then passed on to the adapter. The edit-panel buttons route
 * select-all, deselect-all and delete to the adapter.
 */
package com.obvino.bookdir;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.obvino.view.EditableListLayout;
import com.jb.book.theme.ReaderTheme;
import jb.activity.mbook.R;
import jb.activity.mbook.utils.TopViewUtil;

public class BookMarkEditableListView extends EditableListLayout {
    BookmarkListAdapter adapter = null;

    public BookMarkEditableListView(Context context, AttributeSet attrs) {
        super(context, attrs, false);

        adapter = new BookmarkListAdapter(getContext(), this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
        TopViewUtil.setupListView(listView, 1, null);
        // A cache color hint of 0 keeps the list from painting an opaque background while
        // scrolling, so the transparent background shows through.
        listView.setCacheColorHint(0);
        listView.setDividerHeight(2);
        listView.setPadding(30, 0, 30, 0);
        listView.setDivider(DividerFactory.createDivider(getResources().getColor(android.R.color.transparent), getResources().getColor(R.color.booklist_v_color)));
        listView.setSelector(android.R.color.transparent);
    }

    public void applyTheme(ReaderTheme theme) {
        if (theme != null) {
            this.setBackgroundColor(Color.TRANSPARENT);
            titleText.setTextColor(theme.textSelectColor);
            listView.setDivider(DividerFactory.createDivider(getResources().getColor(android.R.color.transparent), theme.markColor));
        }
        // This is reached even for a null theme, so the adapter gets null while the panel keeps
        // its current styling.
        adapter.setTheme(theme);
    }

    public void addItem(String filePath, String chapterName, int pageNum) {
        adapter.loadBookmarks(filePath, chapterName, pageNum);
    }

    /**
     * Returns true only when the edit panel was showing, telling the caller whether anything was
     * undone.
     */
    public boolean cancelEditing() {
        if (editPanel.getVisibility() == View.VISIBLE) {
            adapter.deselectAll();
            setEditMode(false);
            // The list is notified last, so rows redraw after both the selection and the edit mode
            // have changed.
            adapter.notifyDataSetChanged();
            return true;
        } else return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.groupone) {
            adapter.selectAll();
        } else if (id == R.id.grouptwo) {
            adapter.deselectAll();
        } else if (id == R.id.groupthree) {
            adapter.deleteSelected();
        }
    }
}
