/*
 * Shows a horizontal strip of free-grain apps inside a slide-menu item and lets each app be
 * downloaded with live progress. A BookList reply reaches onResult, is posted to the UI handler
 * and replaces appItems, and populateApps then rebinds the strip, reusing item views that already
 * exist. bindAppView gives each view an AppItemHolder, which keeps the app's UpdateInfo and also
 * listens to that app's AppDownloadTask, so progress updates reach its own label and bar. Icons
 * missing from the ImageLoader cache wait in pendingIcons until onImageLoaded delivers them.
 * refreshItems must run first, because it sets the inflater and click listener that bindAppView
 * uses.
 */
package com.obvino.slidemenu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obvino.GlobalVar;
import com.obvino.appcenter.InstallReceiver;
import com.obvino.download.DownloadManager;
import com.obvino.download.AppDownloadTask;
import com.obvino.download.DownloadListener2;
import com.obvino.download.DownloadTask;
import com.obvino.http.ApiRequest;
import com.obvino.http.ResultCallback;
import com.obvino.protocol.control.BaseControl;
import com.obvino.protocol.control.dataControl.BookList;
import com.obvino.protocol.data.UpdateInfo;
import com.obvino.util.AnimationUtil;
import com.obvino.util.ImageLoader;
import com.obvino.util.ImageLoader.ImageLoadListener;
import com.obvino.view.ScrollableLayoutWithBtnMore;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.business.setting.skin.SkinResourceLoader;

public class BookShelfSlideMenuFreeGuLiItemView extends FrameLayout implements ResultCallback, ImageLoadListener {

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ScrollableLayoutWithBtnMore appLayout;
	private LinearLayout titleLayout;
	private ImageView pointView;
	/**
	 * Icons that still show the default image while their cover loads. Each one is tagged with its
	 * cover URL and is removed once onImageLoaded fills it.
	 */
	private List<ImageView> pendingIcons = new ArrayList<ImageView>();
	private boolean firstLoad = true;
	private LayoutInflater inflater = null;
	private View.OnClickListener clickListener = null;
	/**
	 * Bound to the constructing thread's looper, so onResult and the download tasks post their UI
	 * work back to that thread.
	 */
	private Handler handler = new Handler();
	private List<UpdateInfo> appItems = new ArrayList<UpdateInfo>();// 免费骨粒数据

	private SlideMenuAdapter adapter;

	public BookShelfSlideMenuFreeGuLiItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		refreshItems();
	}

	public BookShelfSlideMenuFreeGuLiItemView(Context context, SlideMenuAdapter adapter) {
		super(context);
		this.adapter = adapter;
		refreshItems();
	}

	/**
	 * Inflates the item layout into this view, looks up its parts and builds the shared click
	 * listener. The strip stays empty until onResult supplies apps.
	 */
	protected void refreshItems() {
		inflate(getContext(), R.layout.mb_bookshelf_slidemenu_freely, this);

		titleLayout = (LinearLayout) findViewById(R.id.slidmenu_item_ly);
		titleLayout.setBackgroundDrawable(SkinResourceLoader.getShelfMenuItemBackground(getContext()));
		appLayout = (ScrollableLayoutWithBtnMore) findViewById(R.id.sly_soft);
		pointView = (ImageView) findViewById(R.id.slidmenu_item_point);
		appLayout = (ScrollableLayoutWithBtnMore) findViewById(R.id.sly_soft);
		inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppItemHolder holder = (AppItemHolder) v.getTag();
				UpdateInfo ui = holder.appData;
				// An app that is not yet sent (sent != 1) and carries grains is registered with
				// InstallReceiver under its package and URL, and a toast is shown. Other apps just
				// download.
				if (ui.getSent() != 1 && ui.getGrains() > 0) {
					InstallReceiver.addPendingPackage(ui.getPackageName(), ui.getUrl());
					Toast.makeText(getContext(), getResources().getString(R.string.systemsettingview_6), Toast.LENGTH_LONG).show();
				}

				String url = ui.getHref();
				// Tasks are keyed by the app's href. An existing task is restarted, otherwise a
				// new one is created and registered, and in both cases the holder becomes a
				// listener so progress reaches this cell.
				AppDownloadTask task = (AppDownloadTask) DownloadManager.getInstance().getTask(url);
				if (task == null) {
					task = new AppDownloadTask(getContext(), handler, url, ui.getTitle());
					task.addListener(holder);
					DownloadManager.getInstance().addTask(task.getKey(), task);
				} else {
					DownloadManager.getInstance().startTask(task.getKey());
					task.addListener(holder);
				}
				// Shows the current percentage at once instead of waiting for the first progress
				// callback.
				updateProgress(v);
			}
		};
	}

	public void setDrawableDot(Drawable d) {
		pointView.setImageDrawable(d);
	}

	public void setDividerDrawable(Drawable d) {
		findViewById(R.id.slidemenu_item_top_divider).setBackgroundDrawable(d);
	}

	public View getTitleView() {
		return titleLayout;
	}

	public View getPoint() {
		return pointView;
	}

	protected void populateApps() {
		// The strip is filled only when there are apps, the ad flag is 0 and the product type is
		// not "go". Otherwise the views and their visibility stay as they are.
		if (appItems.size() > 0 && GlobalVar.startData.getAdFlag() == 0 && !GlobalVar.getProductType().equals("go")) {
			appLayout.setVisibility(View.VISIBLE);
			setVisibility(View.VISIBLE);
			List<View> oldViews = new ArrayList<View>();
			List<LinearLayout.LayoutParams> oldLayoutParams = new ArrayList<LinearLayout.LayoutParams>();
			for (int i = 0; i < appLayout.getCount(); i++) {
				View 	oldView = appLayout.getItemView(i);
				oldViews.add(oldView);
				oldLayoutParams.add((LinearLayout.LayoutParams) oldView.getLayoutParams());
			}

			for (int i = 0; i < appItems.size(); i++) {
				View convertView = null;
				if (i < oldViews.size()) {
					convertView = oldViews.get(i);
				}
				View currentView = bindAppView(convertView, i);
				// Views past the old count get new params: the fixed app width, wrap-content
				// height, and a left margin on every view but the first. Example: 3 old views and
				// 5 apps rebind views 0-2 and create views 3 and 4.
				if (i >= oldViews.size()) {
					oldViews.add(currentView);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(getContext().getResources()
							.getDimensionPixelSize(R.dimen.bookshelf_app_width), LinearLayout.LayoutParams.WRAP_CONTENT);
					if(i > 0){
						lp.leftMargin = getContext().getResources().getDimensionPixelSize(R.dimen.theme_thumbnail_leftmargin);
					}
					oldLayoutParams.add(lp);
				}
			}
			// Trims leftovers when the list shrank. With 5 old views and 2 apps, views 2-4 and
			// their params are dropped before setItemViews.
			while (oldViews.size() > appItems.size()) {
				oldViews.remove(oldViews.size() - 1);
				oldLayoutParams.remove(oldLayoutParams.size() - 1);
			}
			appLayout.setItemViews(oldViews, oldLayoutParams);
		}
	}

	/**
	 * Returns convertView rebound to appItems[position]. When convertView is null, it first
	 * inflates a new view with its holder and click listener.
	 */
	protected View bindAppView(View convertView, int position) {
		AppItemHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.mb_bookshelf_app_item, null);
			holder = new AppItemHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.tv);
			holder.iconView = (ImageView) convertView.findViewById(R.id.ivicon);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.pb);
			convertView.setTag(holder);
			convertView.setOnClickListener(clickListener);
		} else {
			holder = (AppItemHolder) convertView.getTag();
		}
		UpdateInfo info = appItems.get(position);
		holder.appData = info;
		Bitmap bm = imageLoader.getCachedBitmap(info.getCover().getSrc());
		if (bm != null) {
			holder.iconView.setImageBitmap(bm);
		} else {
			// The default icon stays until the loader calls back. The view is queued and tagged
			// with its URL so onImageLoaded can find it.
			holder.iconView.setImageResource(R.drawable.mb_default_app_icon);
			pendingIcons.add(holder.iconView);
			holder.iconView.setTag(info.getCover().getSrc());
			imageLoader.loadImage(GlobalVar.bookCoverPath, info.getCover().getSrc(), this);
		}
		// A reused view may still show the previous app's download state, so the label and bar are
		// synced to this app's task.
		updateProgress(convertView);
		return convertView;
	}

	/**
	 * Looks up the task by href. If a task exists, it shows downloaded*100/total percent (512 of
	 * 2048 bytes gives 25, and 0 while the total is unknown) and adds the holder as a listener. If
	 * there is no task, the label and bar are hidden.
	 */
	protected void updateProgress(View convertView) {
		AppItemHolder holder = (AppItemHolder) convertView.getTag();
		UpdateInfo info = holder.appData;
		AppDownloadTask task = (AppDownloadTask) DownloadManager.getInstance().getTask(info.getHref());
		if (task != null) {
			holder.titleView.setVisibility(View.VISIBLE);
			holder.progressBar.setVisibility(View.VISIBLE);
			int progress = 0;
			if (task.getTotalBytes() > 0) {
				progress = (int) (task.getDownloadedBytes() * 100 / task.getTotalBytes());
			}
			holder.titleView.setText(progress + "%");
			holder.progressBar.setProgress(progress);
			task.addListener(holder);
		} else {
			holder.titleView.setVisibility(View.GONE);
			holder.progressBar.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Takes the first queued icon whose tag is this url object (compared with ==), fades the
	 * bitmap in and dequeues the icon. A bitmap with no matching icon is dropped.
	 */
	@Override
	public void onImageLoaded(Bitmap bitmap, String url) {
		ImageView pending = null;
		for (int i = 0; i < pendingIcons.size(); i++) {
			if (pendingIcons.get(i) != null && pendingIcons.get(i).getTag() == url) {
				pending = pendingIcons.get(i);
				break;
			}
		}
		if (pending != null) {
			AnimationUtil.showBitmap(pending, bitmap);
			pendingIcons.remove(pending);
		}
	}

	@Override
	public void onNoNetwork(ApiRequest apiRequest) {
	}

	@Override
	public void onSuccess(ApiRequest apiRequest) {
	}

	@Override
	public void onError(ApiRequest apiRequest) {
	}

	/**
	 * The update time is always saved, but items are replaced only when the soft list is
	 * non-empty, so an empty reply keeps the current strip. pendingIcons is cleared because those
	 * views are about to be rebound, and the adapter is notified in every case.
	 */
	@Override
	public void onResult(ApiRequest apiRequest, final BaseControl control) {
		handler.post(new Runnable() {
			public void run() {
				if (control instanceof BookList) {
					BookList list = (BookList) control;
					// 更新最近一次的请求 时间
					adapter.prefs.edit().putString("last_recommend_time", list.getUpdateTime()).commit();
					if (list.getSoftList().size() > 0) {
						firstLoad = false;
						appItems.clear();
						pendingIcons.clear();
						appItems.addAll(list.getSoftList());
						populateApps();
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public boolean isCancelled() {
		return false;
	}

	/**
	 * View holder for one app cell that is also the download listener for that app's task, so
	 * callbacks write straight into the cell's label and bar.
	 */
	class AppItemHolder implements DownloadListener2 {
		TextView titleView;
		ImageView iconView;
		UpdateInfo appData;
		ProgressBar progressBar;

		@Override
		public void onProgress(DownloadTask task, int progress) {
			titleView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			titleView.setText(progress + "%");
			progressBar.setProgress(progress);
		}

		@Override
		public void onError(DownloadTask task, int what, Exception e) {
		}

		/**
		 * The bar becomes invisible rather than gone, so the cell keeps its height.
		 */
		@Override
		public void onCompleted(DownloadTask task) {
			titleView.setVisibility(View.GONE);
			progressBar.setVisibility(View.INVISIBLE);
		}

		@Override
		public void onPaused(DownloadTask task) {
		}
	}

}
