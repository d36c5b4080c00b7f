/*
 * Builds and drives the bookshelf page. createShelfView inflates the layout and wires the top bar,
 * a three-column RecyclerView backed by BookshelfAdapter, the ad banner and the batch bar, then
 * registers this object with BookShelfSync. When the page becomes visible, loadData asks
 * BookShelfSync to refresh and sync. Progress comes back through onResult, which forwards each
 * state as a message to the main-thread handler, and onComplete reloads the adapter's books on the
 * UI thread. setEditMode keeps edit mode in step between the adapter and the top view, while
 * onShown, onDismissed and onSelected update the batch bar.
 */
package com.obvino.fragment;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.obvino.GlobalVar;
import com.obvino.bookshelf.BookShelfBannerView;
import com.obvino.bookshelf.BookShelfBook;
import com.obvino.bookshelf.BookShelfSync;
import com.obvino.bookshelf.BookShelfTopView;
import com.obvino.bookshelf.ConfirmDialog;
import com.obvino.bookshelf.LoadListener;
import com.obvino.bookshelf.RecommendDialog;
import com.obvino.bookshelf.StateListener;
import com.obvino.database.BookManager;
import com.obvino.http.HttpRequest;
import com.obvino.prefs.LocalSettings;
import com.obvino.protocol.ProtocolType;
import com.obvino.slidemenu.BookShelfSlideMenuView;
import com.obvino.util.AnimationUtil;
import com.obvino.util.DensityUtil;
import com.obvino.util.ToastUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.business.setting.skin.SkinResourceLoader;
import jb.activity.mbook.dao.BookShelfDao;
import jb.activity.mbook.ui.bookshelf.BookshelfAdapter;
import jb.activity.mbook.utils.PreferenceUtils;
import jb.activity.mbook.utils.log.Logger;

public class BookShelfFragment extends BaseFragment implements
		View.OnClickListener, BookShelfTopView.BookShelfTopViewListener,
		LoadListener, StateListener, ShelfMarker
{

	/**
	 * Static, so all instances share it. Closing the header through the touch listener clears it
	 * and resetAdRunnable restores it five minutes later. While it is false, setHeaderVisible will
	 * not show the header.
	 */
	public static boolean headerEnabled=true;
	
	private RecyclerView recyclerView;
	private BookshelfAdapter shelfAdapter;
	private Button batchDeleteButton,batchCancelButton;
	private View batchBar;
	private Drawable confirmDrawable,cancelDrawable;
	private Drawable allSelectDrawable;
	private Drawable allSelectBatchDrawable;

	// 广告条
	public BookShelfBannerView banner = null;
	public View lastItemView = null;
	private LinearLayout emptyLayout = null;
	private BookShelfBook adBook;
	private AbsListView.LayoutParams itemLayoutParams = null;
	private View shelfContainer = null;
	private View parentContainer=null;

	protected BookShelfTopView topView = null;
	protected boolean stateChecked = false;
	protected boolean autoCheckEnabled = true;

	private BookFragmentActivity fragmentActivity;

	// 广告条 视图
	private View closeBannerView, headerView;

	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
	private int adShowCount = 0;
	/**
	 * Posted on the main-looper handler, so touching headerView here happens on the UI thread.
	 */
	Runnable resetAdRunnable=new Runnable(){

		@Override
		public void run() {
			Logger.debug("running");
			adShowCount=0;
			headerEnabled=true;
			headerView.setVisibility(View.VISIBLE);
		}
		
	};

	/**
	 * Field initializers, including handler, run before this body, so createShelfView can pass
	 * handler to the adapter. The root view is added to parent only when one is given.
	 */
	public BookShelfFragment(BookFragmentActivity act, ViewGroup parent)
	{
		super(act, parent);
		this.parentContainer = parent;
		rootView = createShelfView(act);
		if (parent != null)
			parent.addView(rootView);
	}
	
	@Override
	public void onResume()
	{		
		checkGuideState();
	}
	
	public void setHeaderVisible(boolean visible)
	{
		// The header is shown only when both visible and headerEnabled are true; in every other
		// case a visible header is hidden.
		if(visible&headerEnabled)
		{
			if(headerView.getVisibility()==View.GONE)
			{
				headerView.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			if(headerView.getVisibility()==View.VISIBLE)
				headerView.setVisibility(View.GONE);
		}
	}

	
	protected View createShelfView(final BookFragmentActivity activity)
	{
		// The base createView returns null and its result is discarded.
		super.createView(activity);
		this.fragmentActivity = activity;
		LayoutInflater inflater = LayoutInflater.from(fragmentActivity);
		View shelfView = inflater.inflate(R.layout.mb_book_shelf, null, false);

		this.headerView = shelfView.findViewById(R.id.rl_header);
		closeBannerView = shelfView.findViewById(R.id.iv_banner_close);
		//头部栏
		this.topView = (BookShelfTopView) shelfView.findViewById(R.id.topview);
		this.topView.setBookshelf(this);
		this.shelfContainer = shelfView.findViewById(R.id.bookshelf);
		this.topView.setBookShelfTopViewListenser(this);
		this.topView.setBookShelfSlideTypeChangeCallback(this);
		//书架列表
		recyclerView = (RecyclerView) shelfView
				.findViewById(R.id.rv_book_shelf);
		recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));

		batchBar = shelfView.findViewById(R.id.bookshelf_batch_bottom);
		batchDeleteButton = (Button) batchBar.findViewById(R.id.batch_delete);
		batchCancelButton=(Button) batchBar.findViewById(R.id.batch_cancel);
		batchCancelButton.setOnClickListener(this);
		batchDeleteButton.setOnClickListener(this);

		lastItemView = inflater.inflate(R.layout.mb_bookshelf_last_item, null,
				false);

		lastItemView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				RecommendDialog dialog=new RecommendDialog(activity);
				dialog.show();
			}
		});

		// 广告头部栏
		banner = (BookShelfBannerView) shelfView.findViewById(R.id.banner);
		banner.init(fragmentActivity, this);
		banner.setPadding(
				DensityUtil.dpToPx(fragmentActivity, 0),
				DensityUtil.dpToPx(activity, 6),
				DensityUtil.dpToPx(fragmentActivity, 0),
				DensityUtil.dpToPx(activity, 6));
		
		// The adapter is given the same handler that processes the sync-state messages below.
		shelfAdapter = new BookshelfAdapter(this.activity,handler);
		shelfAdapter.setSelectionController(this);
		recyclerView.setAdapter(shelfAdapter);

		shelfAdapter.setListener(new BookshelfAdapter.AdapterListener()
		{
			@Override
			public void onEditModeChanged(boolean active)
			{
				setEditMode(active);
			}

			@Override
			public void onLastItemClick()
			{
				// The check passes for any non-null activity, since its declared type is already
				// BookFragmentActivity.
				if(activity instanceof BookFragmentActivity)
				{
					activity.showCityTab();
				}
			}
		});

		BookShelfSync.getInstance().setListener(this);
	
		topView.refresh();

		closeBannerView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Reads the stored close count under key ad_close, defaulting to 1 when none is
				// saved.
				int clickTime = PreferenceUtils.getIntPref(activity, "time",
						"ad_close", 1);
				PreferenceUtils.getIntPref(activity,
						"time", "ad_show", 0);
				// Only a touch that finds the header visible hides it and schedules the reset. The
				// delay 5*60*1000 is 300000 ms.
				if(headerView.getVisibility() == View.VISIBLE)
				{
					headerEnabled=false;
					headerView.setVisibility(View.GONE);
					//5分钟后重置标志
					handler.postDelayed(resetAdRunnable, 5*60*1000);
				}
				
				// With adShowAll at 0 the close count is not updated. An adShowTime of 0 is
				// replaced with 3 before counting.
				if (GlobalVar.adShowAll == 0)
				{
					return false;
				}
				if (GlobalVar.adShowTime == 0)
				{
					GlobalVar.adShowTime = 3;
				}
				// Only ACTION_DOWN increments and saves the close count, so one tap counts once.
				// Every path returns false, leaving the touch unconsumed.
				if (event.getAction() != MotionEvent.ACTION_DOWN)
				{
					return false;
				}
				clickTime++;
				PreferenceUtils.setIntPref(activity, "time", "ad_close",
						clickTime);
				
				return false;
			}
		});
		setupListeners();

		return shelfView;
	}

	@Override
	public void refreshSkin()
	{
		super.refreshSkin();
		// Reapplies the skinned drawables and colors. The batch drawables kept in fields are used
		// later by onShown, onDismissed and onSelected. The delete dialog takes confirmDrawable
		// and cancelDrawable only when it is first created.
		shelfContainer.setBackgroundDrawable(SkinResourceLoader
				.getBookshelfBackground(fragmentActivity,
						shelfContainer.getContext()));
		shelfAdapter.setCoverPlaceholder(SkinResourceLoader
				.getDefaultBookCoverDrawable(shelfContainer.getContext()));
		Drawable dotDrawable = SkinResourceLoader.getDotDrawable(activity);
		topView.setDotDrawable(dotDrawable);
		Drawable topViewBg = SkinResourceLoader.getTopViewBackground(topView
				.getContext());
		topView.setBackgroundDrawable(topViewBg);
		topView.setBatchTopBackgroud(topViewBg);
		allSelectDrawable=SkinResourceLoader.getBatchSelectAllBackground(topView.getContext());
		allSelectBatchDrawable=SkinResourceLoader.getBatchSelectedDrawable(topView.getContext());
		topView.setAllSelect(allSelectDrawable);
		confirmDrawable= SkinResourceLoader.getDeleteDialogOkButton(fragmentActivity);
		cancelDrawable=SkinResourceLoader.getDeleteDialogCancelButton(fragmentActivity);
		Drawable delBackDrawable=SkinResourceLoader.getBatchDeleteButton(fragmentActivity);
		Drawable cancelBackDrawable=SkinResourceLoader.getBatchCancelButton(fragmentActivity);
		batchDeleteButton.setBackgroundDrawable(delBackDrawable);
		batchCancelButton.setBackgroundDrawable(cancelBackDrawable);
		batchCancelButton.setTextColor(SkinResourceLoader.getBatchCancelTextColor(fragmentActivity));
	}

	public void checkGuideState()
	{
		// Acts only on fragment type 0 and at most once per instance. The guide flags are checked
		// in order 1, 2, 3, the first one still set is cleared, and stateChecked then blocks later
		// calls.
		if (fragmentActivity.getFragmentType() == 0 && !stateChecked
				&& LocalSettings.getInstance().isTeachingBookShelfGuide1())
		{
			stateChecked = true;
			LocalSettings.getInstance().setTeachingBookShelfGuide1(false);
		}
		else if (fragmentActivity.getFragmentType() == 0 && !stateChecked && LocalSettings.getInstance().isTeachingBookShelfGuide2())
		{
			stateChecked = true;
			LocalSettings.getInstance().setTeachingBookShelfGuide2(false);
		}
		else if (fragmentActivity.getFragmentType() == 0 && !stateChecked && LocalSettings.getInstance().isTeachingBookShelfGuide3())
		{
			stateChecked = true;
			LocalSettings.getInstance().setTeachingBookShelfGuide3(false);
		}
	}

	public int getShelfItemCount()
	{
		return shelfAdapter.getItemCount();
	}
	
	private void loadData()
	{
		Logger.debugWithTag("书架优化", ":LoadData");
		topView.updateLeftCustomVisibility();
		// Skipped in edit mode, so a refresh does not replace the books the user is selecting.
		if (!isEditMode())
		{
				BookShelfSync.getInstance().refreshShelf(true);
				//startsync
				BookShelfSync.getInstance().startSync(fragmentActivity, false);
				//refresh banner
				banner.refreshBannerData(true);
		}
	}

	public void setBannerShowing(boolean show)
	{
		if (banner != null){
			banner.refreshBannerData(show);
		}
	}

	@Override
	public void onVisible()
	{
		// Runs the base login check first, then loads shelf data.
		super.onVisible();		
		loadData();
	}

	@Override
	public void onMultiManageClick()
	{
		setEditMode(true);
	}

	@Override
	public boolean onKeyDown(int which, KeyEvent keyevent)
	{
		// Back leaves edit mode and is consumed; any other key, or Back outside edit mode, passes
		// on.
		if (which == KeyEvent.KEYCODE_BACK && shelfAdapter != null
				&& shelfAdapter.isEditMode())
		{
			setEditMode(false);
			return true;
		}
		return false;
	}

	public void setEditMode(boolean isEditMode)
	{
		if (shelfAdapter != null)
		{
			// The top view switches mode only on a real change, while the adapter is always given
			// the new value.
			if (isEditMode && !shelfAdapter.isEditMode())
			{
				topView.enterBatchMode();
			}
			else if (!isEditMode && shelfAdapter.isEditMode())
			{
				topView.exitBatchMode();
			}
			shelfAdapter.setEditMode(isEditMode);
		}
	}

	public boolean isEditLocked()
	{
		return false;
	}

	public boolean isEditMode()
	{
		return shelfAdapter != null && shelfAdapter.isEditMode();
	}

	@Override
	public boolean onKeyUp(int i, KeyEvent keyevent)
	{
		// Menu is consumed in both modes. Outside edit mode the top menu opens after a 100 ms
		// delay posted on banner.
		if (i == KeyEvent.KEYCODE_MENU)
		{
			if (!isEditMode())
			{
				banner.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						topView.showMenu();
					}
				}, 100);
				return true;
			}

			if (isEditMode())
			{
				return true;
			}
		}

		return false;
	}

	@Override
	public void onSlideMenuClick()
	{
		if (activity != null)
		{
			BookFragmentActivity bka = (BookFragmentActivity) activity;
			// The slide menu opens over the shelf from the left, the user panel at its top.
			BookShelfSlideMenuView menuView = new BookShelfSlideMenuView(bka);
			menuView.refreshUserInfo();
			menuView.setDividerDrawable(SkinResourceLoader.getDividerDrawable(bka));
			// The panel's replies, told apart by their cache keys; the menu list has none.
			requestSlideMenu(menuView, "experiencedown", "experience");
			requestSlideMenu(menuView, "userinfo", "userinfo");
			requestSlideMenu(menuView, "userinfo", null);
			// The panel is four fifths of the screen wide (864 px on a 1080 px screen), full
			// height and focusable, with a fully transparent background color.
			PopupWindow menu = new PopupWindow(menuView, DensityUtil.getScreenWidth(bka) * 4 / 5,
					ViewGroup.LayoutParams.MATCH_PARENT, true);
			menu.setBackgroundDrawable(new ColorDrawable(0));
			menu.showAtLocation(rootView, Gravity.LEFT | Gravity.TOP, 0, 0);
		}
	}

	/**
	 * Sends one GET with c=Api, m=home and the action given in a. menuView receives the reply as
	 * the callback, and a null cacheKey is passed on unchanged.
	 */
	private void requestSlideMenu(BookShelfSlideMenuView menuView, String a, String cacheKey)
	{
		HttpRequest request = new HttpRequest();
		request.setMethod(HttpRequest.HttpMethod.GET);
		request.addParam("c", "Api");
		request.addParam("m", "home");
		request.addParam("a", a);
		request.setParserType(ProtocolType.PROTOCOL_JSON_PARSRE);
		request.setCacheKey(cacheKey);
		request.setCallback(menuView);
		request.start();
	}

	
	private void deleteBook(BookShelfBook book,boolean clearLastLocalChapterData)
	{
		// Shelf types 6 and 7 are not removed from the shelf tables. Instead a preference is
		// cleared, with 1 for type 6 and 2 for type 7.
		if(book.getShelfType()==6||book.getShelfType()==7)
		{
			PreferenceUtils.clearNewUserBagDelete(fragmentActivity, book.getShelfType()!=6?2:1);
		}
		else
		{
			int bid = book.getBookId();
			// Removes the shelf row and the book record, both by unique id.
			BookShelfDao.getInstance().deleteShelfItem(
				book.getUniqueId(), bid).save();
			BookManager.getInstance().deleteBook(book.getUniqueId());
			boolean shouldResetFlag = book.isPending();
			// A pending book sets the uploaded flag in BookShelfSync.
			if (shouldResetFlag)
			{
				BookShelfSync.getInstance().setNetBooksUploaded(true);
			}
			// With the clear option, a pending book's cache is cleared by book id. Any other book
			// only loses its cover file, and a null or empty path is skipped.
			if (clearLastLocalChapterData)
			{
				if (shouldResetFlag)
				{
					BookShelfSync.getInstance().clearCache(fragmentActivity, bid);
				}
				else
				{
					String pcip = book.getCoverPath();
					if (pcip != null && !pcip.equals(""))
					{
						File fpcip = new File(pcip);
						fpcip.delete();
					}
				}
			}
			// Each single deletion starts its own sync.
			BookShelfSync.getInstance().startSync(fragmentActivity, false);
		}

	}

	@Override
	public void onBatchBackClick()
	{
		setEditMode(false);
	}

	@Override
	public void onBatchSelectClick()
	{
		if (shelfAdapter != null)
		{
			shelfAdapter.toggleSelectAll();
		}
	}

	@Override
	public int getPageId()
	{
		return -88;
	}

	@Override
	public void onShown() {
		topView.setAllSelect(this.allSelectBatchDrawable);
		this.batchDeleteButton.setText(R.string.bookshelffragment_1);
		if(batchBar.getVisibility()!=View.VISIBLE)
		{
			batchBar.setVisibility(View.VISIBLE);
			AnimationUtil.animateIn(batchBar);
		}
	}

	@Override
	public void onDismissed() {
		topView.setAllSelect(this.allSelectDrawable);
		this.batchDeleteButton.setText(R.string.bookshelffragment_2);
		if(batchBar.getVisibility()==View.VISIBLE)
		{
			AnimationUtil.animateOut(batchBar);
			batchBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onSelected(int selectedCount) {
		topView.setAllSelect(this.allSelectDrawable);
		// The label is the count placed between two string resources: 3 selected gives
		// bookshelffragment_3 + "3" + bookshelffragment_4.
		batchDeleteButton.setText(batchDeleteButton.getResources().getString(R.string.bookshelffragment_3) + selectedCount+batchDeleteButton.getResources().getString(R.string.bookshelffragment_4));
		if(batchBar.getVisibility()!=View.VISIBLE)
		{
			batchBar.setVisibility(View.VISIBLE);
			AnimationUtil.animateIn(batchBar);
		}
	}

	private ConfirmDialog deleteDialog=null;
	
	@Override
	public void onClick(View v) {
		if(v==batchDeleteButton)
		{
			// The dialog is built once and reused, keeping the drawables that were current when it
			// was built.
			if(deleteDialog==null)
			{
				deleteDialog=new ConfirmDialog(fragmentActivity,null,fragmentActivity.getString(R.string.bookshelffragment_5),confirmDrawable,cancelDrawable)
				{
					@Override
					protected void onConfirmed(boolean clearLastLocalChapternData) {
						super.onConfirmed(clearLastLocalChapternData);
						// Deletes every selected book, then refreshes the shelf, leaves edit mode
						// and syncs once more.
						List<BookShelfBook> books= shelfAdapter.getBooks();
						for(BookShelfBook book:books)
						{
							if(book.isSelected())
							{
								deleteBook(book,clearLastLocalChapternData);
							}
						}
						BookShelfSync.getInstance().refreshShelf(true);
						setEditMode(false);
						BookShelfSync.getInstance().startSync(fragmentActivity, false);
					}
					@Override
					public void onCancelClicked() {
						super.onCancelClicked();
					}
				};
			}
			deleteDialog.show();
		}
		else if(v==batchCancelButton)
		{
			setEditMode(false);
		}
		else if(v==this.closeBannerView)
		{
			// Unlike the touch listener, this path schedules no reset of headerEnabled.
			headerEnabled=false;
			headerView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onComplete() {
		// Reloads the adapter inside runOnUiThread, so the list is changed only on the UI thread.
		activity.runOnUiThread(new Runnable(){
			@Override
			public void run()
			{
				List<BookShelfBook> books = BookShelfSync.getInstance().getShelfBooks();
				Logger.debug("shelf books:" + books);
				shelfAdapter.setBooks(books);

				// The ad book, when set, is appended after the shelf books unless select-all is
				// on.
				if (adBook != null && !shelfAdapter.getSelectAll()) {
					Log.e("BookShelf", "loadAd........addData.");
					shelfAdapter.addBook(adBook);
				}
			}
			
		});
	}

	private void setupListeners()
	{

	}
	
	ConfirmDialog loadingDialog = null;
	private Handler handler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A what of 1 ends a sync: the shelf is refreshed, the indicator is hidden and any
			// non-empty text is shown as a toast. A 0 shows the indicator, a 2 toasts its text,
			// and other values do nothing.
			if(msg.what == 1)
			{
				Logger.debug("SYNCHRONOUS_STATE_FINISH");
				BookShelfSync.getInstance().refreshShelf(true);
				topView.setSyncVisibility(View.GONE);
				if(msg.obj!=null
						&&(msg.obj instanceof String))
				{
					String msgObj=(String) msg.obj;
					if(!TextUtils.isEmpty(msgObj))
					{
						ToastUtils.showShortToast(fragmentActivity, msgObj);
					}
				}
			}
			else if(msg.what == 0)
			{
				topView.setSyncVisibility(View.VISIBLE);
			}
			else if(msg.what==2)
			{
				if(msg.obj!=null
					&&(msg.obj instanceof String))
				{
					String msgObj=(String) msg.obj;
					ToastUtils.showShortToast(fragmentActivity, msgObj);
				}
			}
		}
	};
	boolean syncPending=false;
	
	@Override
	public void onResult(int state, String txt)
	{		
		// The sync state becomes msg.what for the handler, and the text is attached as msg.obj
		// only when non-empty.
		if(txt!=null&&!txt.equals(""))
		{
			Message msg=new Message();
			msg.what=state;
			msg.obj=txt;
			handler.sendMessage(msg);
		}
		else
		{
			handler.sendEmptyMessage(state);
		}
	}
	
	
	public void refreshAdapter()
	{
		if (shelfAdapter != null)
		{
			shelfAdapter.unregister();
		}
	}
}
