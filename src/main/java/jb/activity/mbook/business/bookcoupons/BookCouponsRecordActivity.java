/*
 * Shows the user's book coupons on three swipeable pages, for unused, used and expired coupons,
 * each an ExpandableListView with its own empty-state view. onCreate sets the layout and calls
 * initViews, which links the navigation tabs to the HorizonScrollLayout, builds the three pages in
 * initTabs and then sends the GET request in requestCoupons. The reply comes back through the
 * ResultCallback methods, which switch to the UI thread. onResult attaches the empty views and
 * passes the JSON text to parseCoupons, which fills the rules text and gives each of the three
 * coupon arrays to bindCouponList. When there is no network the NetFailShowView is shown, and its
 * retry button starts the stored request again.
 */
package jb.activity.mbook.business.bookcoupons;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.obvino.BaseActivity;
import com.obvino.GlobalVar;
import com.obvino.http.ApiRequest;
import com.obvino.http.HttpRequest;
import com.obvino.http.ResultCallback;
import com.obvino.protocol.ProtocolType;
import com.obvino.protocol.control.BaseControl;
import com.obvino.protocol.control.NamedControl;
import com.obvino.protocol.control.dataControl.JsonHelper;
import com.obvino.util.DensityUtil;
import com.obvino.view.HorizonScrollLayout;
import com.obvino.view.LoadingView;
import com.obvino.view.NavigationView;
import com.obvino.view.NetFailShowView;
import com.obvino.view.NotRecordView;
import com.obvino.view.TopView;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.business.setting.skin.SkinResourceLoader;
import jb.activity.mbook.utils.OverlayUtils;
import jb.activity.mbook.utils.TopViewUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图书优惠券分类记录页面
 */
public class BookCouponsRecordActivity extends BaseActivity implements ResultCallback,
        HorizonScrollLayout.OnScreenChangeListener ,NavigationView.OnTabClickListener
        ,NetFailShowView.OnTryAgainClickListener{
    /**
     * 正文控件
     */
    private HorizonScrollLayout horizonScrollLayout;
    /**
     * 正文导航控件
     */
    private NavigationView navigationView;
    /**
     * 未使用优惠券ListView
     */
    private ExpandableListView unusedListView;
    /**
     * 未使用优惠券为空提示页面
     */
    private NotRecordView unusedEmptyView;
    /**
     * 已使用优惠券ListView
     */
    private ExpandableListView usedListView;
    /**
     * 已使用优惠券为空提示页面
     */
    private NotRecordView usedEmptyView;
    /**
     * 已过期优惠券ListView
     */
    private ExpandableListView expiredListView;
    /**
     * 已过期优惠券为空提示页面
     */
    private NotRecordView expiredEmptyView;
    /**
     * 未使用优惠券adapter
     */
    private BookCouponsAdapter unusedAdapter;
    /**
     * 已使用adapter
     */
    private BookCouponsAdapter usedAdapter;
    /**
     * 已过期adapter
     */
    private BookCouponsAdapter expiredAdapter;
    /**
     * 数据源
     */
    private List<Coupon> unusedCoupons = new ArrayList<Coupon>();
    /**
     * 数据源
     */
    private List<Coupon> usedCoupons = new ArrayList<Coupon>();
    /**
     * 数据源
     */
    private List<Coupon> expiredCoupons = new ArrayList<Coupon>();

    /**
     * Created by requestCoupons and kept so that tryAgainClickListener can start the same request
     * again; it stays null until initViews has run.
     */
    private HttpRequest request;
    /**
     * 网络失败页面
     */
    private NetFailShowView netFailView;
    /**
     * 进度条
     */
    private LoadingView loadingView;
    /**
     * 提示语
     */
    private TextView rulesText;
    /**
     *浮层视图
     */
    private View maskView;

    /**
     * 布局加载器
     */
    private LayoutInflater inflater;
    /**
     * 顶部视图
     */
    private TopView topView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mb_book_coupons_record);
        inflater = LayoutInflater.from(this);
        initViews();
    }

    /**
     * Order matters here: the list views have to exist (initTabs) before requestCoupons starts,
     * because the result callbacks use them.
     */
    private void initViews(){
        topView = (TopView) findViewById(R.id.topview);
        navigationView = (NavigationView) findViewById(R.id.nv);
        rulesText = (TextView) findViewById(R.id.couponsRuleContent);
        horizonScrollLayout = (HorizonScrollLayout) findViewById(R.id.viewGroup);
        loadingView = (LoadingView) findViewById(R.id.loadingView);
        netFailView = (NetFailShowView) findViewById(R.id.netFailView);
        netFailView.setOnTryAgainClickListener(this);//设置刷新监听

        TopViewUtil.setup(this,topView);
        topView.setBacktTitle(R.string.my_coupons);
        topView.setBaseActivity(this);

        // The tab order must match the page order in initTabs (0 unused, 1 used, 2 expired), since
        // onTabClick passes the tab index straight to scrollToScreen.
        ArrayList<String> titles = new ArrayList<String>(3);
        titles.add(getResources().getString(R.string.mb_record_never));
        titles.add(getResources().getString(R.string.coupons_record_useing));
        titles.add(getResources().getString(R.string.mb_record_overdue));

        navigationView.setOnTabClickListenser(this);
        navigationView.setTabs(titles);

        horizonScrollLayout.setBounceScroll(false);
        horizonScrollLayout.setOnScrollListener(this);
        // Passing navigationView as the scroll-position listener keeps the tab indicator in step
        // with swipes.
        horizonScrollLayout.setOnScrollPositionListenser(navigationView);
        initTabs();
        requestCoupons();
    }

    /**
     * 初始化视图
     */
    private void initTabs(){
        // Each pass inflates a new copy of the same item layout, so findViewById on that copy
        // returns a separate list view and empty view for each page.
        for(int i =0;i<3;i++){
            View view =  inflater.inflate(R.layout.mb_mycoupons_item, null);

            View footer = new View(this);
            // A 6dp blank footer adds space below the last item. It is added here, before
            // bindCouponList calls setAdapter, which older Android versions require for footers.
            footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,DensityUtil.dpToPx(this,6.0F)));
            if(i == 0){
                unusedEmptyView = (NotRecordView) view.findViewById(R.id.notRecordView);
                unusedListView = (ExpandableListView) view.findViewById(R.id.mExpandableListview);
                unusedListView.addFooterView(footer);
                // A zero divider height and a null group indicator remove the default separators
                // and the expand arrows.
                unusedListView.setDividerHeight(0);
                unusedListView.setGroupIndicator(null);
                unusedListView.setVisibility(View.VISIBLE);
            }else if(i == 1){
                usedEmptyView = (NotRecordView) view.findViewById(R.id.notRecordView);
                usedListView = (ExpandableListView) view.findViewById(R.id.mExpandableListview);
                usedListView.addFooterView(footer);
                usedListView.setDividerHeight(0);
                usedListView.setGroupIndicator(null);
                usedListView.setVisibility(View.VISIBLE);
            }else if(i ==2){
                expiredEmptyView = (NotRecordView) view.findViewById(R.id.notRecordView);
                expiredListView = (ExpandableListView) view.findViewById(R.id.mExpandableListview);
                expiredListView.addFooterView(footer);
                expiredListView.setDividerHeight(0);
                expiredListView.setGroupIndicator(null);
                expiredListView.setVisibility(View.VISIBLE);
            }
            horizonScrollLayout.addView(view);
        }

        restartIfSessionInvalid();

        // Called once at creation so that the top bar and tabs start out in the current skin.
        onSkinUpdated();

        // A semi-transparent black overlay view. It is passed to updateOverlay with false here and
        // with true from onNightModeUpdated.
        maskView = new View(this);
        maskView.setBackgroundColor(getResources().getColor(R.color._B5000000));
        OverlayUtils.updateOverlay(this,maskView,false);
    }

    /**
     * 请求优惠券
     */
    private void requestCoupons(){
        // The request sends the "gg" value from GlobalVar as a query parameter and reports back to
        // this activity through its ResultCallback methods. The loading view is shown right after
        // the request starts.
        request = new HttpRequest();
        request.setMethod(HttpRequest.HttpMethod.GET);
        request.setPathSuffix("/v1/coupons/collection/?");
        request.setContentType("application/json;charset=utf-8");
        request.addParam("gg",GlobalVar.getGGNum());
        request.setParserType(ProtocolType.PROTOCOL_JSON_PARSRE);
        request.setCallback(this);
        request.start();
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * 解析优惠券
     * @param json
     */
    private void parseCoupons(String json){
        try {
            JSONObject result = new JSONObject(json);
            // If "data" is missing, getJSONObject throws and the whole parse stops in the catch
            // below. The lists are then left as they were and the fail view is not hidden.
            JSONObject data = result.getJSONObject("data");

            String ruler = JsonHelper.getString("couponsDirection",data);
            // The rules text is only set and shown when the server sends a non-empty value;
            // otherwise it keeps its layout visibility.
            if(!TextUtils.isEmpty(ruler)){
                rulesText.setText(Html.fromHtml(ruler));
                rulesText.setVisibility(View.VISIBLE);
            }

            JSONArray unused = JsonHelper.getJSONArray("unusedCoupons",data);
            JSONArray used = JsonHelper.getJSONArray("usedCoupons",data);
            JSONArray expired = JsonHelper.getJSONArray("expiredCoupons",data);

            bindCouponList(unused,unusedCoupons,unusedAdapter,unusedListView);
            bindCouponList(used,usedCoupons,usedAdapter,usedListView);
            bindCouponList(expired,expiredCoupons,expiredAdapter,expiredListView);
            //解析完成后隐藏网络失败页面
            netFailView.setVisibility(View.GONE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据优惠券状态绑定不同的优惠券列表数据
     * @param array         优惠券数组
     * @param dataSource    数据源
     * @param adapter       适配器
     * @param listView      目的列表
     * @throws JSONException
     */
    private void bindCouponList(JSONArray array,List<Coupon> dataSource,BookCouponsAdapter adapter,
                                ExpandableListView listView) throws JSONException {
        // The try/catch is per element, so one malformed coupon skips only that entry. New coupons
        // are added to dataSource, which is not cleared first.
        for(int i = 0;i<array.length();i++){
            try {
                JSONObject object = array.getJSONObject(i);
                Coupon coupon = new Coupon(object);
                dataSource.add(coupon);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        adapter = new BookCouponsAdapter(this,dataSource);
        listView.setAdapter(adapter);
    }

    /**
     * 导航条tab点击回调
     * @param index
     * @param tab
     */
    @Override
    public void onTabClick(int index, View tab) {
        horizonScrollLayout.scrollToScreen(index);
    }

    /**
     * 滚动监听接口
     * @param curScreen
     * @param preScreen
     */
    @Override
    public void onScreenChange(int curScreen, int preScreen) {

    }

    /**
     * Returns false in every case, so the HTTP layer is never told that this request was
     * cancelled.
     */
    @Override
    public boolean isCancelled() {
        return false;
    }

    /**
     * Recolors the top bar and the navigation tabs with drawables and colors from
     * SkinResourceLoader; initTabs also calls it once at startup.
     */
    @Override
    protected void onSkinUpdated() {
        super.onSkinUpdated();
        topView.applySkin(SkinResourceLoader.getToolbarBackground(this),SkinResourceLoader.getSearchDrawable(this));
        navigationView.applySkin(SkinResourceLoader.getPagerBackground(this),
                SkinResourceLoader.getPagerTagBackground(this),
                SkinResourceLoader.getPagerTextNormalColor(this),
                SkinResourceLoader.getPagerTextSelectedColor(this));
    }

    @Override
    protected void onNightModeUpdated() {
        super.onNightModeUpdated();
        OverlayUtils.updateOverlay(this,maskView,true);
    }

    /**
     * 刷新按钮点击监听
     * @param v
     */
    @Override
    public void tryAgainClickListener(View v) {
        // Starts the same HttpRequest object built in requestCoupons again, hides the fail view
        // and shows the loading view while it runs.
        request.start();
        netFailView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onNoNetwork(ApiRequest request) {
        // View changes are posted with runOnUiThread so that they happen on the UI thread,
        // whatever thread the callback arrives on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //网络失败显示网络失败的View
                netFailView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onSuccess(ApiRequest request) {
        onNoNetwork(request);
    }

    @Override
    public void onError(ApiRequest request) {
        // On error only the loading view is hidden; the fail view and the lists are not changed.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //刷新消隐
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onResult(final ApiRequest request, final BaseControl ctrl) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The empty views are attached only once a result arrives. An AdapterView with an
                // empty view shows it while it has no adapter or no items, so attaching them
                // earlier would show "no record" during loading.
                unusedListView.setEmptyView(unusedEmptyView);
                usedListView.setEmptyView(usedEmptyView);
                expiredListView.setEmptyView(expiredEmptyView);

                // The cast expects a NamedControl. A null control or a null or empty text returns
                // without parsing, so the lists keep whatever they held.
                NamedControl namedCtrl = (NamedControl) ctrl;
                String json = namedCtrl == null ? null : namedCtrl.getText();
                if (namedCtrl == null || json == null || "".equals(json)) {
                    return;
                }
                parseCoupons(json);
            }
        });
    }
}
