/*
 * Wraps the recent-read list in an EditableListLayout. It installs a RecentlyReadAdapter as the
 * list's adapter, item-click and scroll listener, and handles long presses itself. enterEditMode
 * switches the adapter into edit mode, and exitEditMode resets the mode, the selection and the
 * edit panel. The select-all, clear and delete buttons forward to the adapter. The hosting
 * activity supplies data through setRecentBookInfoList and passes menu and back keys here.
 */
package com.obvino.recentlyread;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.obvino.database.BookRecord;
import com.obvino.view.EditableListLayout;
import com.obvino.view.dialog.EditMenuDialog;

import java.util.List;

import jb.activity.mbook.R;

public class RecentlyReadEditableListView extends EditableListLayout implements
        AdapterView.OnItemLongClickListener {

    /** ListView的适配器，用来初始化列表条目 */
    private RecentlyReadAdapter adapter = null;

    // -----------------------------------------------------------------------
    // 构造器
    // -----------------------------------------------------------------------
    public RecentlyReadEditableListView(Context context, AttributeSet attrs) {
        // The superclass call creates titleBar, listView and editPanel, which the rest of this
        // class uses.
        super(context, attrs, true);

        titleBar.setBacktTitle(R.string.lastRead);
        // The adapter receives this view so it can call setDeleteEnabled when the selection
        // changes.
        adapter = new RecentlyReadAdapter(getContext(), this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
        listView.setOnScrollListener(adapter);
        listView.setOnItemLongClickListener(this);
        setBackgroundResource(R.color.list_bg_color);
    }

    // -----------------------------------------------------------------------
    // 方法
    // -----------------------------------------------------------------------
    public void showMenuDialog() {
        // The menu opens only while the list is visible and in normal mode, so it never appears
        // over the empty view or during editing.
        if (listView.getVisibility() == View.VISIBLE) {
            if (adapter.getMode() == RecentlyReadAdapter.MODE_NORMAL) {
                EditMenuDialog dialog = new EditMenuDialog(getContext(), this);
                dialog.show();
            }
        }
    }

    /**
     * Returns true only when it actually left edit mode, which the activity uses to decide whether
     * back closes the screen. Clearing the selection also disables delete.
     */
    public boolean exitEditMode() {
        if (RecentlyReadAdapter.MODE_EDIT == adapter.getMode()) {
            adapter.setMode(RecentlyReadAdapter.MODE_NORMAL);
            adapter.clearSelection();
            editPanel.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
            return true;
        }
        return false;
    }

    public void enterEditMode() {
        // Only switches the adapter's mode, which rebinds the rows with checkboxes.
        adapter.setMode(RecentlyReadAdapter.MODE_EDIT);
    }

    @Override
    public void onClick(View v) {
        // Ids other than the three edit-panel buttons are ignored.
        int id = v.getId();
        if (id == R.id.groupone) {
            // 全选
            adapter.selectAll();
        } else if (id == R.id.grouptwo) {
            // 清空
            adapter.clearSelection();
        } else if (id == R.id.groupthree) {
            // 删除
            adapter.deleteSelected();
        }
    }

    // -----------------------------------------------------------------------
    // ListView载入数据
    // -----------------------------------------------------------------------
    public void setRecentBookInfoList(List<BookRecord> dis) {
        // Replaces the adapter's items completely on each call.
        adapter.setItems(dis);
    }

    /**
     * Positions outside the adapter's items are ignored. Returns true, so the long press is
     * reported as consumed.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int postition,
            long id) {
        if (postition >= 0 && postition < adapter.getCount()) {
            // 弹出删除的上下文菜单
            showMenuDialog();
        }
        return true;
    }
}
