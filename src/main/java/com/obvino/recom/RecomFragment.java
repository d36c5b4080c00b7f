/*
 * Fragment that shows a paged list of recommendation items loaded as JSON from the boutique
 * endpoint. requestRecom sends an ApiRequest carrying the current page, the funid and the size to
 * RequestExecutor. Results come back through the ProtocolCallback methods, which hop to the UI
 * thread and update the adapter, the footer and the network-failure view. The page field is shared
 * between requesting and parsing: it goes up after each parsed, non-empty response and drops back
 * to 0 when a response restarts the list. Reaching the list edge fires the footer's click to load
 * the next page, and the footer is removed once every page has been fetched.
 */
package com.obvino.recom;

import android.app.Activity;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obvino.BaseActivity;
import com.obvino.fullscreenad.FullscreenAdManager;
import com.obvino.fragment.BaseFragment;
import com.obvino.fragment.BookFragmentActivity;
import com.obvino.http.ApiRequest;
import com.obvino.http.ProtocolCallback;
import com.obvino.http.RequestExecutor;
import com.obvino.list.RetryClickListener;
import com.obvino.protocol.ProtocolType;
import com.obvino.protocol.control.BaseControl;
import com.obvino.protocol.control.NamedControl;
import com.obvino.protocol.control.dataControl.RecItem;
import com.obvino.protocol.control.dataControl.RecList;
import com.obvino.protocol.data.RecInfo;
import com.obvino.util.ByteWriter;
import jb.activity.mbook.utils.log.Logger;
import com.obvino.view.ListViewBottom;
import com.obvino.view.ListViewExt;
import com.obvino.view.LoadingView;
import com.obvino.view.NetFailShowView;
import com.obvino.view.TopView;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.ViewFactory.RecomAdapter;
import jb.activity.mbook.ViewFactory.RecViewFactory;
import jb.activity.mbook.bean.rxbus.ShelfSwitchEvent;
import jb.activity.mbook.business.setting.skin.SkinResourceLoader;
import jb.activity.mbook.rx.EventBus;
import jb.activity.mbook.utils.log.Logger;

import org.json.JSONException;

public class RecomFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, RetryClickListener, ProtocolCallback {

	private Handler handler = new Handler();
	private NetFailShowView netFailView = null;
	private LoadingView loadingView = null;
	private TopView topView = null;
	private ListViewExt listView;
	/**
	 * Default function id, replaced by the constructor's funcId when that is non-zero; it is sent
	 * as the funid parameter and also returned by getPageId.
	 */
	private int funId = 4631;
	private RecomAdapter adapter;
	/**
	 * Zero-based index of the next page to request.
	 */
	private  int page = 0;
	private RecomListListener listener = null;
	/**
	 * Latest request; requestRecom will not start a new one while this one is still running.
	 */
	private ApiRequest request = null;
	private Activity activity2;
	private ListViewBottom footerView;
	private int lastFunId;
	private EventBus shelfHelper;

	/**
	 * createView runs before funcId is applied, which is harmless because it does not read funId.
	 * When fm is null the root view is built but attached to nothing, so the caller must place it.
	 */
	public RecomFragment(BaseActivity activity, ViewGroup fm, int funcId,RecomListListener listener) {
		super(activity, fm);
		this.activity2 = activity;
		rootView = createView(activity);

		if (funcId != 0) {
			funId = funcId;
		}
		if (fm != null) {
			fm.addView(rootView);
		}

		this.listener = listener;
		
		shelfHelper = EventBus.getInstance();

	}

	@Override
	protected View createView(Activity activity) {
		super.createView(activity);

		View result = LayoutInflater.from(activity).inflate(R.layout.mb_book_recom, null,false);


		netFailView = (NetFailShowView) result.findViewById(R.id.netFailView);
		// Retry always re-requests the current page with funId and a size of 10.
		netFailView.setOnTryAgainClickListener(new NetFailShowView.OnTryAgainClickListener() {

			@Override
			public void tryAgainClickListener(View v) {
				onRequestClick(v);
			}
		});

		topView = (TopView) result.findViewById(R.id.topview);
		topView.setCenterTitle(R.string.mb_tab_bottom_view_7);
		topView.setLeftTitle(R.string.mb_tab_bottom_view_0);
		topView.setCenterTitleVisibility(View.VISIBLE);
		topView.setSettingVisbility(View.GONE);
		topView.setBaseActivity(this.activity);
		topView.getViewLeftCustom().setOnClickListener(this);
		topView.getBackView().setOnClickListener(this);
		topView.getCenterTitle().setOnClickListener(this);
		loadingView = (LoadingView) result.findViewById(R.id.loading);
		listView = (ListViewExt) result.findViewById(R.id.lsv);
		adapter = new RecomAdapter(this.activity);
		footerView = new ListViewBottom(activity2);
		// Footer states used here: 0 initially and when nothing is loaded, 3 when a request is
		// sent, 1 after a successful page, and 2 on a network failure while items are already
		// shown.
		footerView.setFooterState(0);
		// The footer reports its clicks back to this fragment as the retry listener, and onEdge
		// fires that click on purpose to load the next page.
		footerView.setOnClickReuqest(this);
		listView.addFooterView(footerView);
		listView.setOnEdgeListener(new ListViewExt.OnEdgeListener() {

			@Override
			public void onEdge(int state) {
				footerView.onClick(footerView);
				// Same end check as onResponse: with totalPages 2, the footer stays after the
				// first page (page 1 > 1 is false) and goes after the second (page 2 > 1).
				if (recomData != null && page > recomData.getTotalPages() - 1) {
					if (listView != null)
						listView.removeFooterView(footerView);
				}
			}

		});
		listView.setAdapter(adapter);
		return result;
	}

	@Override
	public View getRootView() {
		return rootView;
	}
	public TopView getTopView() {
		return topView;
	}
	public ListView getListView() {
		return listView;
	}
	@Override
	public void refreshSkin() {
		super.refreshSkin();
		topView.applySkin(SkinResourceLoader.getToolbarBackground(topView.getContext()), SkinResourceLoader.getSearchDrawable(topView.getContext()));
	}
	@Override
	public void onVisible() {
		super.onVisible();
		// Loads the first page only while the adapter is empty, so showing the fragment again
		// keeps items already loaded.
		if (adapter == null || adapter.getItems().size() <= 0) {
			requestRecom(funId, 10);
		}
		try {
			// Failures while showing the ad are caught, so they cannot break the visibility
			// handling above.
			FullscreenAdManager.getInstance().tryShow(activity, 2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private RecList recomData;

	/**
	 * Builds and dispatches one page request and returns at once, before any result arrives. A
	 * call made while a request is running is dropped, so repeated edge events do not stack up
	 * requests. Only page 0 may be served from cache, and an id of 0 sends no funid at all.
	 */
	protected void requestRecom(int id, int count) {
		if (request != null && request.isRunning()) {
			return;
		}
		request = new ApiRequest();
		request.setParserType(ProtocolType.PROTOCOL_JSON_PARSRE);
		request.setPathSuffix("/books/v1/android/boutique?");
		if (page == 0) {
			request.setUseCache(true);
		} else {
			request.setUseCache(false);
		}
		if (id != 0) {
			request.addParam("funid", id);
			lastFunId = id;
		}
		request.addParam("page", page);
		request.addParam("size", count);
		request.setCallback(this);
		RequestExecutor.getInstance().execute(request);
		footerView.setFooterState(3);
	}

	@Override
	public void onNoNetwork(ApiRequest request) {
		activity2.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (adapter.getItems() != null && adapter.getItems().size() > 0) {
					footerView.setFooterState(2);
					Logger.log(getClass().getSimpleName(), "here occurs a net error>>>>>>>网络连接不好，请稍候再试");
				} else {
					netFailView.setVisibility(View.VISIBLE);
					footerView.setFooterState(0);
				}
			}
		});
	}

	@Override
	public void onSuccess(ApiRequest request) {
		// Shares onNoNetwork's view update; list data arrives through onResponse.
		onNoNetwork(request);
	}

	@Override
	public void onResponse(ApiRequest request, boolean isCache, BaseControl responseControl) {
		activity2.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (responseControl != null && responseControl instanceof NamedControl) {
					String json = ((NamedControl) responseControl).getText();
					Logger.print(">>>>>>>>>>>>>>\n" + json);
					if (json == null || "".equals(json))
						return;
					try {
						recomData = new RecList(json);
						if (recomData == null)
							return;
						List<RecItem> recItems = recomData.getItems();
						if (recItems == null || recItems.size() <= 0) {
							listView.removeFooterView(footerView);
							return;
						}
						if (netFailView.getVisibility() == View.VISIBLE) {
							netFailView.setVisibility(View.GONE);
						}
						// The listener gets the same list object before the adapter does. Entries
						// it removes, as SearchRecomActivity.onRecomLoaded does, never reach the
						// adapter; if it empties the list, nothing is added, but the footer and
						// page still advance.
						if (listener != null)
							listener.onRecomLoaded(recItems);
						if (recItems != null && recItems.size() > 0) {
							if (recItems.get(0).getStyle() == 0) {
								// A style-0 first item restarts paging: page is set to 0 here and
								// becomes 1 below.
								page = 0;
								adapter.setItems(recItems);
							} else {
								adapter.addItems(recItems);
							}
							adapter.notifyDataSetChanged();// 跟新数据
						}
						footerView.setFooterState(1);
						// Example with totalPages 3: successive responses leave page at 1, 2 and
						// then 3, and only at 3 (> 2) is the footer removed.
						page++;
						if (page > recomData.getTotalPages() - 1) {
							listView.removeFooterView(footerView);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	public void onError(ApiRequest request) {
		// Does nothing once the activity is finishing; otherwise it only hides the loading view,
		// posted through this fragment's handler.
		if (activity2.isFinishing())
			return;
		handler.post(new Runnable() {

			@Override
			public void run() {
				loadingView.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Casts the clicked adapter entry to RecInfo and opens it through the RecViewFactory
		// singleton.
		RecInfo recItem = (RecInfo) parent.getAdapter().getItem(position);
		RecViewFactory.getInstance().openRecInfo(activity, recItem);
	}


	@Override
	public void onRequestClick(View v) {
		requestRecom(funId, 10);

	}

	@Override
	public int getPageId() {
		return funId;
	}

	@Override
	public boolean onScrollCheck(float x, float y, int directionFlags, int dragItem) {
		// The adapter can veto a scroll gesture at that point; only when it allows the gesture
		// does the base class decide.
		if (adapter.isTouchAllowed(x, y, directionFlags, dragItem)) {
			return super.onScrollCheck(x, y, directionFlags, dragItem);
		} else {
			return false;
		}
	}

	/**
	 * 是否保存
	 */
	@Override
	public boolean saveBytes(String path, String fileName, byte[] bytes) {
		// Saves only when no identical copy is already stored, so an unmounted card or any read
		// error leads to a save.
		return !isCacheValid(path, fileName, bytes);
	}

	/**
	 * True only when external storage is mounted, path and path+fileName exist, bytes is non-empty
	 * and the stored file has the same contents. path is joined to
	 * fileName as is, so it needs a trailing separator. Any I/O error gives false.
	 */
	protected boolean isCacheValid(String path, String fileName, byte[] bytes) {
		try {
			// When external storage is not mounted, nothing is read and the method returns false.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				File file = new File(path);
				File fileNew = new File(path + fileName);
				if (!file.exists() || !fileNew.exists() || bytes == null || bytes.length == 0)
					return false;

				byte[] origBytes = null;
				FileInputStream fin = new FileInputStream(fileNew);
				DataInputStream din = new DataInputStream(fin);
				ByteWriter writer = new ByteWriter();
				int readByte = 0;
				// Reads the stored file one byte at a time into memory so it can be compared as a
				// whole.
				while ((readByte = din.read()) != -1) {
					writer.writeByte(readByte);
				}
				origBytes = writer.toByteArray();
				writer.close();
				din.close();

				byte[] newBytes = null;
				din = new DataInputStream(new ByteArrayInputStream(bytes));
				writer = new ByteWriter();
				while ((readByte = din.read()) != -1) {
					writer.writeByte(readByte);
				}
				newBytes = writer.toByteArray();
				writer.close();
				din.close();

				// Arrays.equals requires equal lengths and equal bytes at every index.
				return origBytes != null && newBytes != null && Arrays.equals(newBytes, origBytes);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		// Back shows the shelf tab inside BookFragmentActivity and closes any other BaseActivity.
		// The left custom view posts a ShelfSwitchEvent only while something is subscribed to the
		// bus.
		if (v == topView.getBackView()) {
			if (activity instanceof BookFragmentActivity) {
				((BookFragmentActivity) activity).showShelfTab();
			} else if (activity instanceof BaseActivity) {
				activity.finish();
			}
		}else if (v.getId() == R.id.fl_left_custom) {
			if(shelfHelper.hasObservers()) {
				shelfHelper.post(new ShelfSwitchEvent());
			}
		}
	}

	public void release() {
	}
	@Override
	public boolean isCancelled() {
		return false;
	}

}
