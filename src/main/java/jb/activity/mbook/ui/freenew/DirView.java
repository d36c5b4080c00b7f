/*
 * Shows a book's chapter directory as a scrolling list that fetches chapters from the server in
 * pages of 200 and appends them to the shared dirs list. loadDirs picks the page from a target
 * chapter number, or skips the request when that chapter is already cached. The response callbacks
 * hand work to the main thread, which fills dirs and refreshes the adapter. Scrolling to the
 * bottom asks for the chapter after the last cached one, and the loading and hasMore flags keep
 * requests from overlapping or running past the end. The free and limited-free flags change the
 * lock icon on each row.
 */
package jb.activity.mbook.ui.freenew;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSON;
import com.obvino.http.ApiRequest;
import com.obvino.http.HttpRequest;
import com.obvino.http.ResultCallback;
import com.obvino.protocol.ProtocolType;
import com.obvino.protocol.control.BaseControl;
import com.obvino.protocol.control.NamedControl;
import com.obvino.util.ToastUtils;
import com.obvino.view.LoadingView;
import com.obvino.view.NetFailShowView;
import com.jb.book.theme.ReaderTheme;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.bean.new1.Dir;
import jb.activity.mbook.utils.log.Logger;

public class DirView extends FrameLayout implements ResultCallback {
    ListView listView;
    /**
     * The single store of loaded chapters, read by the adapter and appended to only on the main
     * thread in onResult; it is cleared only when a jump is too far ahead of the cache.
     */
    List<Dir> dirs = new ArrayList<>();
    DirAdapter adapter;
    LayoutInflater inflater;
    View footerView;
    TextView footerText;
    View footerProgress;
    Context context;
    /**
     * The 1-based chapter number shown as current: the row at position currentCid - 1 is
     * highlighted and scrolled to after a refresh load.
     */
    private  int currentCid;
    private NetFailShowView netFailView;
    private OnDirClickListener clickListener;
    private String bookId;
    /**
     * lastVisibleItem and totalCount are written by onScroll, then compared in
     * onScrollStateChanged to tell when the list's end is on screen.
     */
    int lastVisibleItem;
    int totalCount;
    /**
     * Set when a scroll-triggered page request starts and cleared by every response callback, so
     * only one load-more request runs at a time.
     */
    boolean loading;
    private String sourceTag;

    private ReaderTheme style;
    private LoadingView loadingView = null;

    /**
     * Only the first response that arrives is merged with a contains check; later pages are
     * appended without it.
     */
    private boolean firstLoad = true;

    public void setCurrentCid(int cid) {
        currentCid = cid;
    }

    public DirView(@NonNull Context context) {
        super(context);
        this.context=context;
        initViews();
    }

    public DirView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        initViews();
    }

    private void initViews() {
        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.layout_dir, this);
        // The footer is inflated with no parent so it can be added as a list footer; it stays
        // hidden until a load or a cached hit shows it.
        footerView=inflater.inflate(R.layout.mvp_layout_list_footer,null);
        footerText =(TextView)footerView.findViewById(R.id.tv_load_more_content);
        footerProgress = footerView.findViewById(R.id.pb_loading);
        listView = (ListView) findViewById(R.id.lv_content);
        adapter=new DirAdapter();
        listView.setAdapter(adapter);
        listView.addFooterView(footerView);
        footerView.setVisibility(View.GONE);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // totalItemCount also counts the footer row, so the two values match only once the
                // last row is visible and scrolling has stopped.
                if (totalCount == lastVisibleItem && scrollState == SCROLL_STATE_IDLE) {
                    //判断上面选择的item时候已经到底部，如果是，再判断时候正在加载更多
                    if (hasMore && !loading) {
                        loading = true;
                        footerView.setVisibility(View.VISIBLE);
                        footerText.setText(getContext().getString(R.string.burn_dir_loading));
                        footerProgress.setVisibility(View.VISIBLE);
                        // Asks for the chapter just after the cached ones, e.g. 200 cached gives
                        // 201, which loadDirs maps to page 2.
                        int loadCount = 1;
                        if (dirs != null) {
                            loadCount = dirs.size() + 1;
                        }
                        loadDirs(String.valueOf(loadCount),false);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // For example, first row 190 with 10 rows visible gives 200.
                lastVisibleItem = firstVisibleItem + visibleItemCount;
                totalCount = totalItemCount;
            }
        });

        loadingView = new LoadingView(getContext());
        FrameLayout.LayoutParams loadingParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        loadingParams.gravity = Gravity.CENTER;
        addView(loadingView, loadingParams);

        netFailView = new NetFailShowView(context);
        FrameLayout.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        netFailView.setOnTryAgainClickListener(new NetFailShowView.OnTryAgainClickListener() {
            @Override
            public void tryAgainClickListener(View view) {
                // Retry starts again from chapter 1 without refresh, so the list is not scrolled
                // to currentCid afterwards.
                loadDirs(String.valueOf(1),false);
            }
        });
        netFailView.setVisibility(GONE);
        addView(netFailView, params);
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    /**
     * 1:免费；2：限免
     */
    public void markFreeType(final String[] chapIds, final int freeType){
        if(dirs != null && dirs.size() > 0){
            // The update runs in a posted task, so dirs is changed on the thread that owns the
            // view, the same one the adapter reads from.
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    for(int i=0;i<dirs.size();i++){
                        Dir dir = dirs.get(i);
                        for(String chapId : chapIds){
                            try {
                                // An id that is not a number is logged and skipped; the other ids
                                // are still checked, and a matched chapter stops the inner loop.
                                int cid = Integer.parseInt(chapId);
                                if(dir.getChap_id() == cid){
                                    dir.setFree_type(freeType);
                                    break;
                                }
                            }catch (Exception e){
                                Logger.printError(e);
                            }
                        }

                    }
                    adapter.notifyDataSetChanged();
                }
            });

        }
    }

    public void setChapterFreeType(int chapter, int freeType) {
        // Only the first chapter with a matching id is changed; a repaint is posted whether or not
        // one matched.
        if (dirs == null || dirs.size() <= 0) return ;
        for (int index = 0; index < dirs.size(); index++) {
            Dir dir = dirs.get(index);
            if (dir.getChap_id() == chapter) {
                dir.setFree_type(freeType);
                break;
            }
        }
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    public void applyStyle(ReaderTheme style) {
        this.style = style;
        if (this.style != null) {
            // A transparent view lets the rows' background, taken from the theme in getView, show
            // through; with no theme the current colours remain.
            setBackgroundColor(Color.TRANSPARENT);
        }
        adapter.notifyDataSetChanged();
        if (footerView != null && this.style != null) {
            footerView.setBackgroundResource(this.style.marginBottom);
        }
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    private int pageIndex = 1;
    private int pageSize = 200;
    private boolean hasMore = true;

    /**
     * curCid is a 1-based chapter number as text; an empty value counts as 0, which loads page 1.
     * A non-numeric value makes parseInt throw here.
     */
    public  void loadDirs(String curCid, boolean refresh) {
        int cidInt = 0;
        if (!TextUtils.isEmpty(curCid)) {
            cidInt = Integer.parseInt(curCid);
            if (refresh) {
                currentCid = cidInt;
            }
        }
        int cid = cidInt;
        // Chapters 1..dirs.size() are already cached, so no request is sent: the list is only
        // repainted and, on refresh, scrolled to that chapter.
        if (dirs != null && dirs.size() >= cid && (cid - 1) >= 0 && adapter != null) {
            adapter.notifyDataSetChanged();
            if (refresh) {
                listView.setSelection(cid - 1);
            }
            footerView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            return ;
        }

        // Pages are 200 chapters. With 200 cached, cid 350 is within 200 of the cache, giving
        // pageIndex 350/200+1 = 2 and size 200. With 200 cached, cid 650 is 450 ahead, so the
        // cache is cleared and page 1 is asked for with size (3+1)*200 = 800, enough to reach
        // chapter 650.
        if (cid <= 200) {
            pageIndex = 1;
            pageSize = 200;
        } else if (cid > 200) {
            if (dirs == null) {
                pageIndex = 1;
                pageSize = (cid / 200 + 1) * 200;
            } else {
                if (cid - dirs.size() < 200) {
                    pageIndex = cid / 200 + 1;
                    pageSize = 200;
                } else {
                    dirs.clear();
                    adapter.notifyDataSetChanged();
                    pageIndex = 1;
                    pageSize = (cid / 200 + 1) * 200;
                }
            }
        }
        Logger.logInfo("已经缓存的章节：" + (dirs == null ? 0 : dirs.size()));
        Logger.logInfo("当前加载章节：" + cid);
        Logger.logInfo("加载页数：" + pageSize);
        Logger.logInfo("加载页码：" + pageIndex);
        HttpRequest request = new HttpRequest();
        request.setMethod(HttpRequest.HttpMethod.GET);
        request.addParam("c", "Api");
        request.addParam("m", "home");
        request.addParam("a", "directory");
        request.addParam("bookid", bookId);
        request.addObjectParam("page_size", pageSize);
        request.addObjectParam("page_index", pageIndex);
        request.setParserType(ProtocolType.PROTOCOL_JSON_PARSRE);
        request.setCallback(this);
        // The key marks the request as a directory load and carries the refresh flag as "dir1" or
        // "dir0"; onResult reads both parts back.
        request.setCacheKey("dir" + (refresh ? 1 : 0));
        Logger.logInfo("thirdLogin>>>>url : " + request.buildUrl());
        request.start();
        loadingView.setVisibility(VISIBLE);
    }

    public void reload(String curChapter) {
        loadDirs(curChapter, true);
    }

    @Override
    public void onNoNetwork(ApiRequest request) {
        // loading is cleared right away, but the view changes are posted to the main looper
        // because the callback may come on another thread. The fail view only replaces an empty
        // list; when chapters are already shown, a toast is enough.
        loading = false;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(View.GONE);
                if (dirs == null || dirs.size() == 0) {
                    netFailView.setVisibility(View.VISIBLE);
                } else {
                    netFailView.setVisibility(View.GONE);
                }
                ToastUtils.showShortToast(context, context.getString(R.string.net_error_tip));
            }
        });
    }

    @Override
    public void onSuccess(ApiRequest request) {
        loading = false;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(View.GONE);
                // As on no-network, the spinner is hidden and the fail view shows only if no
                // chapters have been loaded.
                if (dirs == null || dirs.size() == 0) {
                    netFailView.setVisibility(View.VISIBLE);
                } else {
                    netFailView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onError(ApiRequest request) {
        loading = false;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(View.GONE);
                if (dirs == null || dirs.size() == 0) {
                    netFailView.setVisibility(View.VISIBLE);
                } else {
                    netFailView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onResult(final ApiRequest request, BaseControl baseControl) {
        loading = false;
        // Responses whose cache key lacks "dir" are ignored.
        if (!request.getCacheKey().contains("dir")) return;
        if (baseControl instanceof NamedControl) {
            final NamedControl namedControl = (NamedControl) baseControl;
            final JSONObject json = JSON.parseObject(namedControl.getText());
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (json != null) {
                        List<Dir> list = json.getJSONArray("dirs").toJavaList(Dir.class);
                        // A page shorter than 200 chapters is taken as the last one: hasMore stops
                        // further scroll loads and the footer switches to its no-more text.
                        if (list.size() < 200) {
                            hasMore = false;
                            footerText.setText(getContext().getString(R.string.burn_dir_no_more));
                            footerProgress.setVisibility(View.GONE);
                        }
                        // Only this first merge skips chapters already in dirs; later pages are
                        // appended as they are.
                        if (firstLoad) {
                            firstLoad = false;
                            for (int index = 0; index < list.size(); index++) {
                                Dir dir = list.get(index);
                                if (!dirs.contains(dir)) {
                                    dirs.add(dir);
                                }
                            }
                        } else {
                            dirs.addAll(list);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    footerView.setVisibility(View.VISIBLE);
                    // Only refresh loads, keyed "dir1", jump to the current chapter, and only once
                    // it is within the loaded range.
                    if (request.getCacheKey().contains("1") && dirs.size() >= currentCid
                            && currentCid - 1>= 0) {
                        listView.setSelection(currentCid - 1);
                    }
                }
            });
        }
    }

    public void setOnDirClick(OnDirClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Caches a row's views in its tag so reused rows skip findViewById.
     */
    class ItemHolder {
       public TextView nameText;
        public ImageView lockIcon;
    }

    class DirAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return dirs.size();
        }

        @Override
        public Object getItem(int position) {
            return dirs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemLayout;
            ItemHolder itemHolder;
            // A recycled row is reused only if it carries an ItemHolder tag; otherwise a new row
            // is inflated and tagged.
            if (convertView == null || convertView.getTag() == null) {
                int itemId = R.layout.item_dir;
                itemHolder = new ItemHolder();
                itemLayout = inflater.inflate(itemId, parent, false);
                itemHolder.nameText = (TextView) itemLayout.findViewById(R.id.tv_name);
                itemHolder.lockIcon = (ImageView) itemLayout.findViewById(R.id.iv_dir_lock);
                itemLayout.setTag(itemHolder);
            } else {
                itemLayout = convertView;
                itemHolder = (ItemHolder) convertView.getTag();
            }
            final Dir dir = dirs.get(position);
            itemHolder.nameText.setText(dir.getChap_name());
            if (style != null) {
                // Highlighting assumes chapter numbers match list positions: chapter n is drawn at
                // position n - 1.
                if (currentCid == position + 1) {
                    itemHolder.nameText.setTextColor(style.bookmarkColor);
                } else {
                    itemHolder.nameText.setTextColor(style.searchColor);
                }
                itemLayout.setBackgroundResource(style.marginBottom);
            }

            // free_type 1 (free) and 2 (limited free) hide the lock; 0 shows the locked icon and
            // any other value shows the unlocked one.
            if (dir.getFree_type() == 1 || dir.getFree_type() == 2) {
                itemHolder.lockIcon.setVisibility(View.GONE);
            } else {
                itemHolder.lockIcon.setVisibility(View.VISIBLE);
                if (dir.getFree_type() == 0) { //需要购买
                    itemHolder.lockIcon.setImageResource(R.drawable.ico_book_vip_lock);
                } else {
                    itemHolder.lockIcon.setImageResource(R.drawable.ico_book_vip_unlock);
                }
            }

            // currentCid changes only when a listener is set, and the highlight moves only when
            // the rows are next drawn, since nothing here notifies the adapter.
            itemLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        setCurrentCid(dir.getChap_id());
                        clickListener.onChapterClick(dir.getChap_id());
                    }
                }
            });
            return itemLayout;
        }
    }

    /**
     * Receives the chapter id of a tapped row, after the view has made it the current chapter.
     */
    public static interface OnDirClickListener {
        void onChapterClick(int cid);
    }
}
