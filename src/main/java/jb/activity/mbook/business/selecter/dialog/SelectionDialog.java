/*
 * A bottom-anchored filter dialog with five rows of labels (big category, minor category, word
 * count, time, other) whose selection becomes the extras for SelectionerResultActivity. The
 * constructor builds the rows from cached server JSON or from resource arrays, restores the last
 * saved choice from the static selectedKeys, and asks the server for fresh data; onResult caches
 * that data and rebuilds the rows. Label changes arrive at onSelectChanged, which keeps each row's
 * rules: single choice in the big, word and time rows, and a first "all" entry that the minor and
 * other rows keep in step with their remaining entries. OK saves the selection as prefixed keys
 * and then reads them back to build the intent.
 */
package jb.activity.mbook.business.selecter.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.obvino.http.ApiRequest;
import com.obvino.http.ResultCallback;
import com.obvino.prefs.LocalSettings;
import com.obvino.protocol.ProtocolType;
import com.obvino.protocol.control.BaseControl;
import com.obvino.protocol.control.NamedControl;
import com.obvino.view.LabelWrapLayout;
import com.obvino.view.dialog.BaseDialog;

import java.util.ArrayList;

import jb.activity.mbook.R;
import jb.activity.mbook.business.selecter.result.SelectionerResultActivity;
import jb.activity.mbook.utils.OverlayUtils;

import org.json.JSONException;

public class SelectionDialog extends BaseDialog implements View.OnClickListener, ResultCallback, SelectLabelItemView.SelectListener {

    private LayoutInflater inflater;

    private LabelWrapLayout bigCategoryLayout; // 大分类

    private LabelWrapLayout minorCategoryLayout; // 小分类

    private LabelWrapLayout wordsLayout; // 字数

    private LabelWrapLayout timeLayout; // 时间

    private LabelWrapLayout otherLayout; // 其他

    private Button okButton;

    private Button resetButton; // 重置按钮

    private View closeView;

    private Context context;

    private ViewGroup bgLayout;

    /**
     * Created once, in the first post-layout runnable, and null until then, so show and onResult
     * skip it while it is null.
     */
    private View maskView; // 夜间模式color mask

    private int maskWidth;

    private int maskHeight;

    /**
     * Rebuilt by each populateLabels; its category order matches the big row's child order, which
     * updateMinorLabels relies on when it looks up a category by position.
     */
    private SelectionData selectionData;

    /**
     * The instance most recently shown; show dismisses it before taking its place, so showing a
     * new dialog closes the previous one.
     */
    private static SelectionDialog currentDialog;

    /**
     * Static, so it outlives the dialog and seeds the next instance's restoreSelection. Entries
     * are a row prefix (l, m, w, t, o), an underscore and the label's info id, e.g. "w_3". Only
     * saveSelection writes them.
     */
    private static ArrayList<String> selectedKeys = new ArrayList<String>(); // 已选中的key

    @Override
    protected void init(Context context) {
    }

    public SelectionDialog(final Context context) {
        super(context, R.style.dialog_tran);
        this.context = context;
        getWindow().setGravity(Gravity.BOTTOM);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
        getWindow().setWindowAnimations(R.style.dialogWindowAnim);

        inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.mb_selectioner_dialog, null);
        setContentView(view);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;

        bigCategoryLayout = (LabelWrapLayout) findViewById(R.id.category_big_lab);
        minorCategoryLayout = (LabelWrapLayout) findViewById(R.id.category_min_lab);
        wordsLayout = (LabelWrapLayout) findViewById(R.id.words_lab);
        timeLayout = (LabelWrapLayout) findViewById(R.id.time_lab);
        otherLayout = (LabelWrapLayout) findViewById(R.id.other_lab);
        okButton = (Button) findViewById(R.id.button_ok);
        resetButton = (Button) findViewById(R.id.button_reset);
        closeView = findViewById(R.id.close);
        bgLayout = (ViewGroup) findViewById(R.id.bglayout);
        okButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        closeView.setOnClickListener(this);
        // Built before the request returns, so the dialog shows cached or built-in labels at once.
        populateLabels();
        // Asynchronous; the labels on screen stay as they are until onResult replaces them.
        requestSelectionData();

        // Posted so that it runs after the first layout pass, when bgLayout has a measured size.
        // The mask gets the height measured at that moment; onResult measures it again after the
        // labels are rebuilt.
        bgLayout.post(new Runnable() {
            @Override
            public void run() {
                maskWidth = bgLayout.getMeasuredWidth();
                maskHeight = bgLayout.getMeasuredHeight();
                // The null check keeps a single mask view, which onResult later removes and
                // re-adds rather than replacing.
                if (maskView == null) {
                    maskView = new View(context);
                    maskView.setBackgroundColor(context.getResources().getColor(R.color._B5000000));
                    if (OverlayUtils.isNightMode(context)) {
                        maskView.setVisibility(View.VISIBLE);
                    } else {
                        maskView.setVisibility(View.GONE);
                    }
                }
                bgLayout.addView(maskView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, maskHeight));
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // Night mode is checked again on every show because it can change after construction;
        // before the first layout runnable has run, there is no mask to update.
        if (maskView != null) {
            if (OverlayUtils.isNightMode(context)) {
                maskView.setVisibility(View.VISIBLE);
            } else {
                maskView.setVisibility(View.GONE);
            }
        }
        // The previous dialog's dismiss sets currentDialog to null, so the assignment below has to
        // come after it.
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
        currentDialog = this;
    }
    @Override
    public void dismiss() {
        try {
            // Exceptions from the underlying dismiss are swallowed; currentDialog is cleared only
            // when that call returns normally.
            super.dismiss();
            currentDialog = null;
        } catch (Exception e) {
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears the reference only while it still names this dialog, so a newer dialog recorded
        // by show keeps its place.
        if (currentDialog == this) {
            currentDialog = null;
        }
    }

    /**
     * The response is parsed as JSON and delivered to onResult through this dialog's callbacks.
     */
    private void requestSelectionData() {
        ApiRequest request = new ApiRequest(4626);
        request.setCallback(this);
        request.setParserType(ProtocolType.PROTOCOL_JSON_PARSRE);
        request.start();
    }

    /**
     * Expects all five rows to be empty: the constructor calls it on fresh layouts, and onResult
     * empties them first. The minor row is not filled here; updateMinorLabels fills it when a big
     * category label changes.
     */
    private void populateLabels() {
        selectionData = buildSelectionData();
        // Big Category
        for (SelectionCategory category : selectionData.getCategories()) {
            SelectLabelItemView itemView = new SelectLabelItemView(getContext());
            itemView.setLabe(category.getName());
            // Big labels carry the category's attribution as their info id, so saved "l_" keys
            // hold attributions rather than positions.
            itemView.setInfoId(category.getAttribution());
            itemView.setTag(category);
            itemView.setCompoundDrawable(true);
            itemView.setSelectListener(this);
            bigCategoryLayout.addView(itemView);
        }
        // words
        for (SelectionItem selection : selectionData.getWords()) {
            SelectLabelItemView itemView = new SelectLabelItemView(getContext());
            itemView.setLabe(selection.getName());
            itemView.setInfoId(selection.getId());
            itemView.setTag(selection);
            itemView.setSelectListener(this);
            wordsLayout.addView(itemView);
        }
        // time
        for (SelectionItem selection : selectionData.getTimes()) {
            SelectLabelItemView itemView = new SelectLabelItemView(getContext());
            itemView.setLabe(selection.getName());
            itemView.setInfoId(selection.getId());
            itemView.setTag(selection);
            itemView.setSelectListener(this);
            timeLayout.addView(itemView);
        }
        // other
        for (SelectionItem selection : selectionData.getOthers()) {
            SelectLabelItemView itemView = new SelectLabelItemView(getContext());
            itemView.setLabe(selection.getName());
            itemView.setInfoId(selection.getId());
            itemView.setTag(selection);
            itemView.setSelectListener(this);
            itemView.setNeedCancel(true);
            otherLayout.addView(itemView);
        }
        // Every other entry was given needCancel true; the first, which is the "all" entry
        // inserted by buildSelectionData, is set back to false.
        View firstOtherView = otherLayout.getChildAt(0);
        if ( firstOtherView  != null && firstOtherView instanceof SelectLabelItemView){
            ((SelectLabelItemView)firstOtherView).setNeedCancel(false);
        }

        // Restored only after every row exists, because a change in the big row rebuilds the minor
        // row.
        restoreSelection();
    }

    /**
     * Returns every row to its "all" state by clicking the first label of each row, as a user tap
     * would.
     */
    private void resetSelection() {
        // 选中全部
        View firstBig = bigCategoryLayout.getChildAt(0);
        if (firstBig != null) {
            // The big row goes first, so that the minor loop below walks the labels of the first
            // category, rebuilt by that change.
            firstBig.performClick();
        }
        // 取消所有选中
        for (int i = 0; i < minorCategoryLayout.getChildCount(); i++) {
            View child = minorCategoryLayout.getChildAt(i);
            // Each selected minor label is toggled off by clicking it.
            if (child != null && child.isSelected()) {
                child.performClick();
            }
        }

        // 选中全部
        View firstWord = wordsLayout.getChildAt(0);
        if (firstWord != null) {
            firstWord.performClick();
        }

        // 选中全部
        View firstTime = timeLayout.getChildAt(0);
        if (firstTime != null) {
            firstTime.performClick();
        }

        // 选中全部
        View firstOther = otherLayout.getChildAt(0);
        if (firstOther != null) {
            firstOther.performClick();
        }
    }

    /**
     * 恢复之前的选中状态
     */
    private void restoreSelection(){
        // With no saved keys, every row falls back to its "all" state. Otherwise each label is
        // matched by prefix plus info id: saved "w_3" clicks the words label whose info id is 3. A
        // key that matches no current label, for example after the data changed, selects nothing
        // in its row.
        if (selectedKeys != null && selectedKeys.size() > 0) {
            // big category
            for (int i = 0; i < bigCategoryLayout.getChildCount(); i++) {
                // Big keys go first because a big selection change rebuilds the minor row, so the
                // minor keys below are matched against that category's labels.
                View child = bigCategoryLayout.getChildAt(i);
                if (child != null && child instanceof SelectLabelItemView){
                    if (selectedKeys.contains("l_" + ((SelectLabelItemView) child).getInfoId())){
                        child.performClick();
                    }
                }
            }

            // minor category
            for (int i = 0; i < minorCategoryLayout.getChildCount(); i++) {
                View child = minorCategoryLayout.getChildAt(i);
                if (child != null && child instanceof SelectLabelItemView){
                    // Set with setSelected rather than clicked, which restores exactly the saved
                    // mix of entries, including the "all" entry when it was saved.
                    child.setSelected(selectedKeys.contains("m_" + ((SelectLabelItemView) child).getInfoId()));
                }
            }

            // words
            for (int i = 0; i < wordsLayout.getChildCount(); i++) {
                View child = wordsLayout.getChildAt(i);
                if (child != null && child instanceof SelectLabelItemView){
                    if (selectedKeys.contains("w_" + ((SelectLabelItemView) child).getInfoId())){
                        child.performClick();
                    }
                }
            }

            // time
            for (int i = 0; i < timeLayout.getChildCount(); i++) {
                View child = timeLayout.getChildAt(i);
                if (child != null && child instanceof SelectLabelItemView){
                    if (selectedKeys.contains("t_" + ((SelectLabelItemView) child).getInfoId())){
                        child.performClick();
                    }
                }
            }

            // other
            for (int i = 0; i < otherLayout.getChildCount(); i++) {
                View child = otherLayout.getChildAt(i);
                if (child != null && child instanceof SelectLabelItemView){
                    if (selectedKeys.contains("o_" + ((SelectLabelItemView) child).getInfoId())){
                        child.performClick();
                    }
                }
            }

        } else {
            // select 全部
            resetSelection();
        }
    }

    /**
     * Rebuilds the minor row for the big label that changed. It finds that label's position among
     * the big row's children, takes the category at that position and shows its items, reusing
     * existing label views by index. Example: going from a category with 6 items to one with 4
     * relabels views 0 to 3 and then removes views 5 and 4 from the end. A null category, or one
     * with no items, leaves the minor row unchanged.
     */
    private void updateMinorLabels(LabelWrapLayout bigLayout, SelectLabelItemView view) {
        // 接着更新小分类标签
        int currentIndex = -1;
        for (int i = 0; i < bigLayout.getChildCount(); i++) {
            View child = bigLayout.getChildAt(i);
            if (child == view) {
                currentIndex = i;
            }
        }
        SelectionCategory category = selectionData.getCategory(currentIndex);
        if (category == null || category.getItems() == null || category.getItems().size() == 0) {
            return;
        }
        for (int i = 0; i < category.getItems().size(); i++) {
            SelectLabelItemView itemView = getLabelAt(minorCategoryLayout, i);
            if (itemView == null) {
                itemView = new SelectLabelItemView(getContext());
                minorCategoryLayout.addView(itemView);
            }
            SelectionItem selection = category.getItems().get(i);
            // Reused views are deselected first, so a selection from the previous category does
            // not carry over to the item now shown at that position.
            itemView.deselect();
            itemView.setLabe(selection.getName());
            itemView.setInfoId(selection.getId());
            itemView.setTag(selection);
            itemView.setSelectListener(this);
            itemView.setNeedCancel(true);
        }
        while (category.getItems().size() < minorCategoryLayout.getChildCount()) {
            minorCategoryLayout.removeViewAt(minorCategoryLayout.getChildCount() - 1);
        }
    }

    /**
     * Routes a label's change by its parent row. The big, word and time rows are single choice. In
     * the minor row, the first ("all") label selects or deselects the whole row, deselecting any
     * other entry clears "all", and selecting the last unselected entry sets "all". In the other
     * row, picking any entry clears "all", unpicking the last picked entry restores it, and
     * picking "all" clears the rest.
     */
    @Override
    public void onSelectChanged(SelectLabelItemView view, boolean isSelected) {
        ViewParent parent = view.getParent();
        LabelWrapLayout viewLayoutGroup = null;
        // A view whose parent is not a LabelWrapLayout leaves viewLayoutGroup null, which matches
        // no row, so the change is ignored.
        if (parent != null && parent instanceof LabelWrapLayout) {
            viewLayoutGroup = (LabelWrapLayout) parent;
        }

        if (viewLayoutGroup == bigCategoryLayout) { //  大分类
            // Runs on deselection as well, so the minor row is rebuilt for whichever big label
            // changed.
            clearOtherSelections(viewLayoutGroup, view);
            updateMinorLabels(viewLayoutGroup, view);
        } else if (viewLayoutGroup == minorCategoryLayout && viewLayoutGroup.getChildAt(0) == view) { // 小分类, 是第一个（全部）
            setAllSelected(viewLayoutGroup, view, isSelected);
        } else if (viewLayoutGroup == minorCategoryLayout && viewLayoutGroup.getChildAt(0) != view && !isSelected) { // 小分类, 取消了非全部选项
            deselectFirstChild(viewLayoutGroup, view);
        } else if (viewLayoutGroup == minorCategoryLayout && viewLayoutGroup.getChildAt(0) != view && isSelected) { // 小分类, 选择了非全部选项
            // 判断是否选中全部
            if (areOthersSelected(viewLayoutGroup, view)) {
                // areOthersSelected checks every label from index 1 on, including the one just
                // selected, so "all" is set once no other entry is left unselected.
                selectFirstChild(viewLayoutGroup);
            }
        } else if (viewLayoutGroup == otherLayout && viewLayoutGroup.getChildAt(0) != view && isSelected) { // other, 选择了非全部选项
            deselectFirstChild(viewLayoutGroup, view);
        } else if (viewLayoutGroup == otherLayout && viewLayoutGroup.getChildAt(0) != view && !isSelected) { // other, 取消了非全部选项
            if (noOthersSelected(viewLayoutGroup, view)) {
                selectFirstChild(viewLayoutGroup);
            }
        } else if (viewLayoutGroup == otherLayout && viewLayoutGroup.getChildAt(0) == view && isSelected) { // other, 选择了全部选项
            clearOtherSelections(viewLayoutGroup, view);
        } else if (viewLayoutGroup == wordsLayout || viewLayoutGroup == timeLayout || viewLayoutGroup == otherLayout) {
            // Word and time labels end here, and so does deselecting the other row's "all" label:
            // every other label in the row is deselected.
            clearOtherSelections(viewLayoutGroup, view);
        }
    }

    /**
     * Null children and children that are not labels are skipped.
     */
    public void clearOtherSelections(LabelWrapLayout layout, SelectLabelItemView selectedView) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child == null || child == selectedView || !( child instanceof SelectLabelItemView)) {
                continue;
            }
            ((SelectLabelItemView)child).deselect();
        }
    }

    /**
     * Selects or deselects every label in the row, the "all" label included, according to
     * selected.
     */
    public void setAllSelected(LabelWrapLayout layout, SelectLabelItemView allView, boolean selected) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            SelectLabelItemView child = getLabelAt(layout, i);
            if (child != null && selected) {
                child.select();
            } else if (child != null && !selected) {
                child.deselect();
            }
        }
    }

    public void deselectFirstChild(LabelWrapLayout layout, SelectLabelItemView selectedView) {
        SelectLabelItemView allView = getLabelAt(layout, 0);
        if (allView != null) {
            allView.deselect();
        }
    }

    private void selectFirstChild(LabelWrapLayout layout) {
        SelectLabelItemView allView = getLabelAt(layout, 0);
        if (allView != null) {
            allView.select();
        }
    }

    /**
     * True when no label from index 1 on is unselected, which also holds for a row that has only
     * index 0.
     */
    public boolean areOthersSelected(LabelWrapLayout layout, SelectLabelItemView allView) {
        for (int i = 1; i < layout.getChildCount(); i++) {
            SelectLabelItemView child = getLabelAt(layout, i);
            if (child != null && !child.isSelected()) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when no label from index 1 on is selected; index 0, the "all" entry, is not looked at.
     */
    private boolean noOthersSelected(LabelWrapLayout layout, SelectLabelItemView allView) {
        for (int i = 1; i < layout.getChildCount(); i++) {
            SelectLabelItemView child = getLabelAt(layout, i);
            if (child != null && child.isSelected()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Null for an index outside the row, where ViewGroup.getChildAt returns null, or for a child
     * that is not a label.
     */
    private SelectLabelItemView getLabelAt(LabelWrapLayout layout, int index) {
        View child = layout.getChildAt(index);
        if (child != null && child instanceof SelectLabelItemView) {
            return (SelectLabelItemView) child;
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        if (v == resetButton) {
            resetSelection();
        } else if (v == okButton) {
            // Saving must come first, because startResultActivity reads the keys that
            // saveSelection has just written.
            saveSelection();
            startResultActivity();
        } else if (v == closeView) {
            if (isShowing()){
                dismiss();
            }
        }
    }

    /**
     * With no network, or on an error, the labels built from the cache or resources stay as they
     * are.
     */
    @Override
    public void onNoNetwork(ApiRequest request) {
    }

    /**
     * The server's labels replace the ones on screen and are kept for the next dialog.
     */
    @Override
    public void onResult(ApiRequest request, BaseControl control) {
        NamedControl namedControl = (NamedControl) control;
        // Null results, and results with null or empty text, are ignored.
        if (namedControl != null && namedControl.getText() != null && !"".equals(namedControl.getText())) {
            try {
                // Parsed only to check the text: a JSONException skips both caching and the
                // rebuild, so unparsable text is never written over the cache.
                new SelectionData(namedControl.getText());
                // Kept where buildSelectionData reads it, and shown now.
                LocalSettings.getInstance().putString("selection_dialog_data", namedControl.getText());
                // Posted to bgLayout, so the rebuild runs on its UI thread after the current
                // message.
                bgLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        for (ViewGroup layout : new ViewGroup[] {bigCategoryLayout, minorCategoryLayout, wordsLayout, timeLayout, otherLayout}) {
                            layout.removeAllViews();
                        }
                        // populateLabels reads the data just cached and restores from
                        // selectedKeys, which hold the state saved at the last OK, so choices made
                        // on screen since then are replaced.
                        populateLabels();
                        if (maskView != null) {
                            // The mask is taken off and re-added one layout pass later, so its
                            // fixed height follows the rebuilt rows.
                            bgLayout.removeView(maskView);
                            bgLayout.post(new Runnable() {
                                @Override
                                public void run() {
                                    maskHeight = bgLayout.getMeasuredHeight();
                                    bgLayout.addView(maskView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, maskHeight));
                                }
                            });
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSuccess(ApiRequest request) {
    }

    @Override
    public void onError(ApiRequest request) {

    }

    /**
     * Loads the cached server JSON if it parses, and falls back to the resource defaults
     * otherwise. It then puts an "all" entry first in every category's item list (titles[0]) and
     * in the word, time and other lists (titles[1]); those three lists always come from resource
     * arrays. Each call makes a fresh SelectionData, so the "all" entries are added once per list.
     */
    public SelectionData buildSelectionData() {
        String selectionJson = LocalSettings.getInstance().getString("selection_dialog_data", "");
        SelectionData selectionData = null;
        if (selectionJson != null && !"".equals(selectionJson)) {
            try {
                selectionData = new SelectionData(selectionJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // 网络数据不存在, 内置json数据生成数据
        if (selectionData == null) {
            selectionData = buildDefaultData();
        }
        // add 全部 item
        String[] titles = getContext().getResources().getStringArray(R.array.selection_all);
        // big category all
        for (SelectionCategory category : selectionData.getCategories()) {
            addAllEntry(category.getItems(), titles[0]);
        }

        // words all
        String[] wordsArray = getContext().getResources().getStringArray(R.array.selection_words);
        ArrayList<SelectionItem> allItems = new ArrayList<SelectionItem>();
        addAllEntry(allItems, titles[1]);
        for (String str : wordsArray) {
            SelectionItem item = new SelectionItem();
            item.setName(parseName(str));
            item.setId(parseId(str));
            allItems.add(item);
        }
        selectionData.setWords(allItems);

        // time all
        String[] timeArray = getContext().getResources().getStringArray(R.array.selection_time);
        ArrayList<SelectionItem> allTimeItems = new ArrayList<SelectionItem>();
        addAllEntry(allTimeItems, titles[1]);
        for (String str : timeArray) {
            SelectionItem item = new SelectionItem();
            item.setName(parseName(str));
            item.setId(parseId(str));
            allTimeItems.add(item);
        }
        selectionData.setTimes(allTimeItems);

        // other all
        String[] otherArray = getContext().getResources().getStringArray(R.array.selection_other);
        ArrayList<SelectionItem> allOtherItems = new ArrayList<SelectionItem>();
        addAllEntry(allOtherItems, titles[1]);
        for (String str : otherArray) {
            SelectionItem item = new SelectionItem();
            item.setName(parseName(str));
            item.setId(parseId(str));
            allOtherItems.add(item);
        }
        selectionData.setOthers(allOtherItems);

        return selectionData;
    }

    /**
     * Each selection_data entry becomes a category, with its id part as attribution and its name
     * part as name. The first three categories take their items from selection_list1, 2 and 3 in
     * turn; categories past the third get no items here, and the null checks cover data with fewer
     * than three categories.
     */
    private SelectionData buildDefaultData() {
        SelectionData selectionData = new SelectionData();
        String[] dataArray = getContext().getResources().getStringArray(R.array.selection_data);
        for (String str : dataArray) {
            SelectionCategory category = new SelectionCategory();
            category.setName(parseName(str));
            category.setAttribution(parseId(str));
            selectionData.addCategory(category);
        }

        String[] category1Array = getContext().getResources().getStringArray(R.array.selection_list1);
        SelectionCategory category1 = selectionData.getCategory(0);
        if (category1 != null) {
            for (String str : category1Array) {
                SelectionItem item = new SelectionItem();
                item.setName(parseName(str));
                item.setId(parseId(str));
                category1.addItem(item);
            }
        }

        String[] category2Array = getContext().getResources().getStringArray(R.array.selection_list2);
        SelectionCategory category2 = selectionData.getCategory(1);
        if (category2 != null) {
            for (String str : category2Array) {
                SelectionItem item = new SelectionItem();
                item.setName(parseName(str));
                item.setId(parseId(str));
                category2.addItem(item);
            }
        }

        String[] category3Array = getContext().getResources().getStringArray(R.array.selection_list3);
        SelectionCategory category3 = selectionData.getCategory(2);
        if (category3 != null) {
            for (String str : category3Array) {
                SelectionItem item = new SelectionItem();
                item.setName(parseName(str));
                item.setId(parseId(str));
                category3.addItem(item);
            }
        }

        return selectionData;
    }

    /**
     * Inserts at index 0, pushing the other entries down, which is why index 0 of every row is
     * treated as "all". A null list is left alone.
     */
    private void addAllEntry(ArrayList<SelectionItem> items, String all) {
        if (items == null) {
            return;
        }
        SelectionItem allItem = new SelectionItem();
        allItem.setName(parseName(all));
        allItem.setId(parseId(all));
        items.add(0, allItem);
    }

    /**
     * Takes the part before the single underscore: "5_Foo" gives 5. Strings without exactly two
     * parts give 0, including "5_", whose empty tail split drops; so does a non-numeric id part,
     * whose exception is caught.
     */
    private int parseId(String str) {
        try {
            String[] arr = str.split("_");
            if (arr.length == 2) {
                return Integer.valueOf(arr[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * The name part of the same "id_name" form: "5_Foo" gives "Foo". Any other shape gives an
     * empty string.
     */
    private String parseName(String str) {
        try {
            String[] arr = str.split("_");
            if (arr.length == 2) {
                return arr[1];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Reads the number after the underscore of a saved key: "m_12" gives 12. Any other shape, or a
     * non-numeric tail, gives 0.
     */
    private int parseValue(String str) {
        try {
            String[] arr = str.split("_");
            if (arr.length == 2) {
                return Integer.valueOf(arr[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 保存当前的选择状态
     */
    private void saveSelection(){
        // Cleared first, so keys from an earlier save never mix with this one; every selected
        // label is then recorded under its row prefix, "all" entries included.
        selectedKeys.clear();
        // big category
        for (int i = 0; i < bigCategoryLayout.getChildCount(); i++) {
            View child = bigCategoryLayout.getChildAt(i);
            if (child != null && child.isSelected() &&child instanceof SelectLabelItemView){
                selectedKeys.add("l_" + ((SelectLabelItemView) child).getInfoId());
            }
        }

        // minor category
        for (int i = 0; i < minorCategoryLayout.getChildCount(); i++) {
            View child = minorCategoryLayout.getChildAt(i);
            if (child != null && child.isSelected() && child instanceof SelectLabelItemView){
                selectedKeys.add("m_" + ((SelectLabelItemView) child).getInfoId());
            }
        }

        // words
        for (int i = 0; i < wordsLayout.getChildCount(); i++) {
            View child = wordsLayout.getChildAt(i);
            if (child != null && child.isSelected() && child instanceof SelectLabelItemView){
                selectedKeys.add("w_" + ((SelectLabelItemView) child).getInfoId());
            }
        }

        // time
        for (int i = 0; i < timeLayout.getChildCount(); i++) {
            View child = timeLayout.getChildAt(i);
            if (child != null && child.isSelected() && child instanceof SelectLabelItemView){
                selectedKeys.add("t_" + ((SelectLabelItemView) child).getInfoId());
            }
        }

        // other
        for (int i = 0; i < otherLayout.getChildCount(); i++) {
            View child = otherLayout.getChildAt(i);
            if (child != null && child.isSelected() && child instanceof SelectLabelItemView){
                selectedKeys.add("o_" + ((SelectLabelItemView) child).getInfoId());
            }
        }
    }

    /**
     * 启动搜索结果Activity
     */
    private void startResultActivity() {
        // Builds the extras from selectedKeys. A row whose first ("all") label is selected adds no
        // extra, except the big row, whose selected key is always sent as int "l". Word and time
        // give int extras "w" and "t". Minor and other ids are joined with underscores in saved
        // order, so minor ids 4 and 7 give "m" = "4_7". A row with nothing selected adds no extra.
        Intent resultIntent = new Intent(getContext(), SelectionerResultActivity.class);

        String md = "";
        String ot = "";
        boolean mFrist = minorCategoryLayout.getChildAt(0) != null && minorCategoryLayout.getChildAt(0).isSelected();
        boolean wFrist = wordsLayout.getChildAt(0) != null && wordsLayout.getChildAt(0).isSelected();
        boolean tFrist = timeLayout.getChildAt(0) != null && timeLayout.getChildAt(0).isSelected();
        boolean oFrist = otherLayout.getChildAt(0) != null && otherLayout.getChildAt(0).isSelected();
        for (String key: selectedKeys){
            if (key.startsWith("l")){
                resultIntent.putExtra("l", parseValue(key));
            } else if (key.startsWith("m") && !mFrist){
                if (!"".equals(md)){
                    md  = md + "_"+ parseValue(key);
                } else{
                    md  = md + parseValue(key);
                }
                // Put again for every key, so the extra always holds the string joined so far, and
                // the last put carries the full list.
                resultIntent.putExtra("m", md);
            } else if (key.startsWith("w") && !wFrist){
                resultIntent.putExtra("w", parseValue(key));
            } else if (key.startsWith("t") && !tFrist){
                resultIntent.putExtra("t", parseValue(key));
            } else if (key.startsWith("o") && !oFrist){
                if (!"".equals(ot)){
                    ot  = ot + "_"+ parseValue(key);
                } else{
                    ot  = ot + parseValue(key);
                }
                resultIntent.putExtra("o", ot);
            }
        }
        getContext().startActivity(resultIntent);
    }

    @Override
    public boolean isCancelled() {
        return false;
    }
}
