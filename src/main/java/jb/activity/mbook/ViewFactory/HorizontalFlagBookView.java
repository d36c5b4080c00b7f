/*
 * Binds a recommendation item's RecInfos to a non-scrolling grid through a HorizontalBookAdapter.
 */
package jb.activity.mbook.ViewFactory;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.obvino.protocol.control.dataControl.RecItem;
import com.obvino.protocol.data.RecInfo;
import com.obvino.recom.RecomItem;

import java.util.List;

import jb.activity.mbook.R;

public class HorizontalFlagBookView extends FrameLayout implements
        RecomItem {
    /**
     * 专区推荐的书用水平列表展示的模板
     */

    private NoScrollGridView gridView;
    private HorizontalBookAdapter adapter;
    private Context context;
    private RecItem data;
    private List<RecInfo> recInfos;

    public HorizontalFlagBookView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        inflate(context, R.layout.layout_horizontal_book, this);
        gridView = (NoScrollGridView) this
                .findViewById(R.id.horizontal_book_table_item_nsgv);
    }

    @Override
    public void setData(RecItem recItem) {
        // A null item, or the item already shown, returns early, so rebinding the same item does
        // not rebuild the grid. A new item gets a fresh adapter over the item's own list, not a
        // copy of it.
        if (recItem == null || recItem == data) {
            return;
        }
        data = recItem;
        recInfos = recItem.getRecInfos();
        adapter = new HorizontalBookAdapter(context);
        adapter.setItems(recInfos);
        gridView.setAdapter(adapter);
    }

    public RecItem getData() {
        return data;
    }

    @Override
    public int getItemType() {
        return data == null ? 0 : data.getStyle();
    }

    public List<RecInfo> getList() {
        return recInfos;
    }

    @Override
    public void clear() {

    }

}
