/*
 * Backs a list of recommendation rows. getItemViewType turns each RecItem's numeric style into a
 * view type, and createView either refills a recycled view of the matching class or builds and
 * fills a new one. For most types a built view stores itself as its tag, so a recycled view's
 * class can be checked through getTag(). Rows that scroll sideways (style 5 boxes and multi-entry
 * galleries from style 101) are collected in scrollViews as they are bound, and isTouchAllowed
 * later tests a touch point against their on-screen bounds. setItems replaces the data and empties
 * that collection, while addItems appends to the data and keeps the collection.
 */
package jb.activity.mbook.ViewFactory;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obvino.DialogHost;
import com.obvino.GlobalVar;
import com.obvino.category.BookCategoryView;
import com.obvino.free.BookFreeBannerView;
import com.obvino.free.BookFreeBookView;
import com.obvino.free.BookFreeLumpView;
import com.obvino.protocol.control.dataControl.RecItem;
import com.obvino.protocol.data.RecInfo;
import com.obvino.recom.BookBlankHead;
import com.obvino.recom.BookRecomBannerView;
import com.obvino.recom.BookRecomFitSizeBannerView;
import com.obvino.recom.BookRecomGuessLike;
import com.obvino.recom.BookRecomHroScoll;
import com.obvino.recom.BookRecomStart;
import com.obvino.recom.BookRecomTabView;
import com.obvino.recom.BookRecomTextLinkItem;
import com.obvino.recom.BookRecomYiDianItem;
import com.obvino.recom.BookRecomZaiKantem;
import com.obvino.special.BookSpecialBookView;
import jb.activity.mbook.utils.log.Logger;
import com.obvino.view.GalleryHeaderView;
import com.obvino.view.GalleryItem;
import com.obvino.view.OptionVoteView;
import com.obvino.view.SupportVoteView;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;

/*
 *  不同style 展示不同view
 */
public class RecomAdapter extends BaseAdapter{
	/**
	 * Rows to show, in list order. setItems stores the caller's list itself, so the caller's later
	 * changes to that list and appends from addItems all act on the same object.
	 */
	private List<RecItem> 	items;
	/**
	 * Source of the increasing numbers handed to cover-strip views. It starts at 1 and only
	 * nextPace changes it.
	 */
	private int 			paceCounter	= 1;
	/**
	 * Shared factory instance, used here only for the number of view types.
	 */
	private RecViewFactory 	viewTypes;
	/**
	 * Inner views of rows that scroll sideways, gathered by registerScrollView and read by
	 * isTouchAllowed. Only setItems clears it.
	 */
	private List<View>		scrollViews	= new ArrayList<View>();
	/**
	 * Supplies the Activity used as the context for every newly built row view.
	 */
	private DialogHost host;

	/**
	 * Starts with an empty list, so getCount is 0 until items are added or set.
	 */
	public RecomAdapter(DialogHost host) {
		items = new ArrayList<RecItem>();
		this.host = host;
		this.viewTypes = RecViewFactory.getInstance();
	}
	/**
	 * Appends to the current list without notifying observers, so the caller must call
	 * notifyDataSetChanged for the list to redraw. Registered scroll views are kept.
	 */
	public void addItems(List<RecItem> items){
		this.items.addAll(items);
	}
	/**
	 * Replaces the list by reference and drops every registered scroll view, since those belong to
	 * rows built for the old data. Type 2 and type 12 rows register themselves again when they are
	 * next bound.
	 */
	public  void setItems(List<RecItem> items){
		this.scrollViews.clear();
		this.items = items;
	}
	public  List<RecItem> getItems(){
		return items;
	}
	@Override
	public int getCount() {
		// Returns 0 when setItems was given null.
		return items == null ? 0 : items.size();
	}

	/**
	 * ListView requires every value from getItemViewType to be at least 0 and below this count, so
	 * the factory's count must cover types 0 through 39.
	 */
	@Override
	public int getViewTypeCount() {
		return this.viewTypes.getViewTypeCount();
	}

	/*
	 * 根据item 获取不同的viewType
	 */
	@Override
	public int getItemViewType(int position) {
		// Maps style codes to view types. Some styles share a type: 1 and 100 both give the banner
		// type 11, and 103 and 107 both give 14. Any unlisted style falls back to type 0, which
		// createView draws as a blank head. For example, style 131 yields 39, the highest type
		// returned.
		switch(this.items.get(position).getStyle()){
			case 4:
				return 1;//单语句键值对书单
			case 5:
				return 2;//二列书单
			case 6:
				return 3;//三列书单
			case 7:
				return 4;//四列书单
			case 8:
				return 5;//开始阅读
			case 11:
				return 6;//热门排行
			case 12:
				return 7;//我的礼品卡
			case 13:
				return 8;//封面通栏
			case 9:
				return 9;//推荐tab
			case 10:
				return 10;//新书售卖街
			case 101:
				return 12;//试读
			case 102:
				return 13;//热门标签
			case 103:
			case 107:
				return 14;//标签
			case 104:
				return 15;//横向多标签
			case 105:
				return 16;//答题
			case 111:
				return 21;//答题结果
			case 113:
				return 23;//神秘码结果
			case 114:
				return 24;//答题结果不够
			case 115:
				return 25;//问答猜书
			case 1:
			case 100:
				return 11;	//banner
			case 112:
				return 22;	//进度通栏
			case 106:
				return 17;	//书籍推荐群
			case 108:
				return 18;	//引导文
			case 116:
				return 26;	//大图banner
			case 117:
				return 27;	//书籍分类
			case 109:
				return 19;	//答题间隔
			case 110:
				return 20;	//答题表格
			case 119:
				return 28;	//搜索关键词
			case 120:
				return 29;	//书籍列表
			case 121:
				return 30;	//书籍底部搜索bar
			case 122:
				return 31;	//搜索结果（按分类搜索）
			case 124:
				return 32;	//优惠券按钮
			case 125:
				return 33;	//html text view
			case 126:
				return 34;//384*192banner
			case 127:
				return 35;//帖子或新帖模板
			case 128:
				return 36;//投票
			case 129:
				return 37;//支持票
			case 130:
				return 38;//话题大图模板
			case 131:
				return 39;//书籍推荐群盒子
			default:
				return 0;

		}
	}

	@Override
	public Object getItem(int position) {
		return items == null ? null : items.get(position);
		
	}

	/**
	 * The id is the row index, so an item's id changes when rows before it are added or removed.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * ListView hands back a recycled view chosen by the same type, so target is normally null or a
	 * view built earlier for this type.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return createView(convertView, getItemViewType(position), position);
	}
	/**
	 * Returns a view for the row at position. If target passes the check for the expected class,
	 * target itself is refilled with setData and returned. Otherwise a new view is built on the
	 * host Activity, filled and returned. For example, a recycled BookRecomStart passed in for
	 * type 5 is updated in place, while a null target makes a new BookRecomStart.
	 */
	public View createView(View target, int viewType, int position) {
		View convertView = target;
		switch (viewType) {
		case 1://单语句键值对书单
			// target.getTag() is the recycled view itself, so this tests the recycled view's
			// class, and the cast then refills that same object.
			if (target != null && (target.getTag() instanceof BookRecomYiDianItem)) {
				((BookRecomYiDianItem) target.getTag()).setData(items.get(position));
			} else {
				convertView = new BookRecomYiDianItem(host.getActivity(), null);
				((BookRecomYiDianItem) convertView).setData(items.get(position));
				// Tagging the new view with itself is what lets the tag check pass when it is
				// recycled later.
				convertView.setTag(convertView);
			}
			return convertView;
		case 2:
			// The same type 2 row is drawn by one of two classes depending on the product type. A
			// recycled view of the other class fails the tag check, and a new view is built
			// instead.
			if(GlobalVar.getProductType().equals("go")){
				if (target != null && (target.getTag() instanceof BookRecomHroScoll)) {
					((BookRecomHroScoll) target.getTag()).setData(items.get(position));
					// Reused views must register too, because setItems may have emptied
					// scrollViews since this view was first built.
					registerScrollView(items.get(position) ,target);
				} else {
					convertView = new BookRecomHroScoll(host.getActivity(), null);
					((BookRecomHroScoll) convertView).setData(items.get(position));
					convertView.setTag(convertView);
					// Newly built and reused views are both registered; a view already in the list
					// is not added again. The list is cleared only by setItems, so addItems keeps it
					// growing.
					registerScrollView(items.get(position) ,convertView);
				}
			}else{
				if (target != null && (target.getTag() instanceof BookRecomGuessLike)) {
					((BookRecomGuessLike) target.getTag()).setData(items.get(position));
					registerScrollView(items.get(position) ,target);
				} else {
					convertView = new BookRecomGuessLike(host.getActivity(), null);
					((BookRecomGuessLike) convertView).setData(items.get(position));
					convertView.setTag(convertView);
				// 将滑动ScrollView注册到适配器写给mainView检测
					registerScrollView(items.get(position) ,convertView);
				}
			}
			return convertView;
		case 3:
			if (target != null && (target.getTag() instanceof BookRecomZaiKantem)) {
				((BookRecomZaiKantem) target.getTag()).setData(items.get(position));
			} else {
				convertView = new BookRecomZaiKantem(host.getActivity(), null);
				((BookRecomZaiKantem) convertView).setData(items.get(position));
				convertView.setTag(convertView);
			}
			return convertView;
		case 4:
			if (target != null && (target.getTag() instanceof BookRecomTextLinkItem)) {
				((BookRecomTextLinkItem) target.getTag()).setData(items.get(position));
			} else {
				convertView = new BookRecomTextLinkItem(host.getActivity(), null);
				((BookRecomTextLinkItem) convertView).setData(items.get(position));
				convertView.setTag(convertView);
			}
			return convertView;
		case 5://开始阅读
			if (target != null && (target.getTag() instanceof BookRecomStart)) {
				((BookRecomStart) target.getTag()).setData(items.get(position));
			} else {
				convertView = new BookRecomStart(host.getActivity(), null);
				((BookRecomStart) convertView).setData(items.get(position));
				convertView.setTag(convertView);
			}
			return convertView;
		case 6://热门排行
			if (target != null && (target.getTag() instanceof BookFreeLumpView)) {
				((BookFreeLumpView) target.getTag()).setData(items.get(position));
			} else {
				convertView = new BookFreeLumpView(host.getActivity(), null);
				((BookFreeLumpView) convertView).setData(items.get(position));
				convertView.setTag(convertView);
			}
			return convertView;
		case 7://我的礼品卡
			if (target != null && (target.getTag() instanceof BookFreeBookView)) {
				((BookFreeBookView) target.getTag()).setData(items.get(position));
			} else {
				convertView = new BookFreeBookView(host.getActivity(), null);
				((BookFreeBookView) convertView).setData(items.get(position));
				convertView.setTag(convertView);
			}
			return convertView;
		case 8://封面通栏
			// Each bind, reused or new, takes a fresh pace value, so the value passed to setPace
			// grows every time a cover strip is bound, including rebinding after scrolling back.
			// For example, the first three binds get 1, 2 and 3.
			if (target != null && (target.getTag() instanceof BookSpecialBookView)) {
				((BookSpecialBookView) target.getTag()).setData(items.get(position));
				((BookSpecialBookView) target.getTag()).setPace(nextPace());
			} else {
				convertView = new BookSpecialBookView(host.getActivity(), null);
				((BookSpecialBookView) convertView).setData(items.get(position));
				((BookSpecialBookView) convertView).setPace(nextPace());
				convertView.setTag(convertView);
			}
				return convertView;
		case 9:
			if (target != null && (target.getTag() instanceof BookRecomTabView)) {
				((BookRecomTabView) target.getTag()).setData(items.get(position));
			} else {
				// Tab and banner views (types 9 and 11) are built with the Activity alone, while
				// most other rows also pass null as a second argument.
				convertView = new BookRecomTabView(host.getActivity());
				((BookRecomTabView) convertView).setData(items.get(position));
				convertView.setTag(convertView);
			}
			return convertView;
		case 10:
			if (target != null && (target.getTag() instanceof BookFreeBannerView)) {
				((BookFreeBannerView) target.getTag()).setData(items.get(position));
			} else {
				convertView = new BookFreeBannerView(host.getActivity(), null);
				// The fixed id is set only on new views; recycled ones keep the id they were given
				// when built.
				convertView.setId(R.id.book_free_banner);
				((BookFreeBannerView) convertView).setData(items.get(position));
				convertView.setTag(convertView);
			}
			return convertView;
		case 11:
			if (target != null && (target.getTag() instanceof BookRecomBannerView)) {
				((BookRecomBannerView) target.getTag()).setData(items.get(position));
			} else {
				convertView = new BookRecomBannerView(host.getActivity());
				((BookRecomBannerView) convertView).setData(items.get(position));
				convertView.setTag(convertView);
			}
			return convertView;

		case 12:
			// Gallery rows take a list of GalleryItem instead of the RecItem: one entry per
			// RecInfo, with the cover's src as the image URL and the RecInfo itself as data. For
			// example, an item with three RecInfos gives three entries. An empty RecInfo list
			// gives an empty gallery.
			List<GalleryItem> galleryItems;
			if (target != null && (target.getTag() instanceof GalleryHeaderView)) {
				galleryItems = new ArrayList<GalleryItem>();
				GalleryItem item;
				for (int i = 0; i < items.get(position).getRecInfos().size(); i++) {
					item = new GalleryItem();
					item.imageUrl = items.get(position).getRecInfos().get(i).getCover().getSrc();
					item.data = items.get(position).getRecInfos().get(i);
					galleryItems.add(item);
					// Each entry's href value is logged on the reuse path only.
					Logger.log("HREF", "GalleryHeaderView : " + items.get(position).getRecInfos().get(i).getHrefValue());
				}
				((GalleryHeaderView) target.getTag()).setItems(galleryItems);
				// registerScrollView adds the gallery only when its getCount() is above one, so
				// single-image galleries never block touches.
				registerScrollView(items.get(position) ,target);
			} else {
				convertView = new GalleryHeaderView(host.getActivity());
				GalleryItem item;
				galleryItems = new ArrayList<GalleryItem>();
				for (int i = 0; i < items.get(position).getRecInfos().size(); i++) {
					item = new GalleryItem();
					item.imageUrl = items.get(position).getRecInfos().get(i).getCover().getSrc();
					item.data = items.get(position).getRecInfos().get(i);
					galleryItems.add(item);
				}
				((GalleryHeaderView) convertView).setItems(galleryItems);
				convertView.setTag(convertView);
				registerScrollView(items.get(position) ,convertView);
			}
			return convertView;
		case 13:
			if (target != null && (target.getTag() instanceof NewBookRecomPuzzleView)) {
				((NewBookRecomPuzzleView) target.getTag()).setData(items.get(position));
			} else {
				convertView = new NewBookRecomPuzzleView(host.getActivity(), null);
				((NewBookRecomPuzzleView) convertView).setData(items.get(position));
				convertView.setTag(convertView);
			}
			return convertView;
		case 14: //标签
			if (target != null && (target.getTag() instanceof LabelItemView)) {
				((LabelItemView) target.getTag()).setData(items.get(position));
			} else {
				convertView = new LabelItemView(host.getActivity(), null);
				((LabelItemView) convertView).setData(items.get(position));
				convertView.setTag(convertView);
			}
			return convertView;
		case 15:	//横向多标签
			if (target != null && (target.getTag() instanceof HorizontalFlagBookView)) {
				((HorizontalFlagBookView) target.getTag()).setData(items.get(position));
			} else {
				convertView = new HorizontalFlagBookView(host.getActivity(), null);
				((HorizontalFlagBookView) convertView).setData(items.get(position));
				convertView.setTag(convertView);
			}
			return convertView;
		case 16:	//基本类显示
			if (target != null && (target.getTag() instanceof SimpleLableView)) {
				((SimpleLableView) target.getTag()).setData(items.get(position));
			} else {
				convertView = new SimpleLableView(host.getActivity(), null);
				((SimpleLableView) convertView).setData(items.get(position));
				convertView.setTag(convertView);
			}
			return convertView;
		case 17:	//书籍推荐群(标题)
			if (target != null && (target.getTag() instanceof BookRecomTitleView)) {
				((BookRecomTitleView) target.getTag()).setData(items.get(position));
			} else {
				convertView = new BookRecomTitleView(host.getActivity(), null);
				((BookRecomTitleView) convertView).setData(items.get(position));
				convertView.setTag(convertView);
			}
			return convertView;
		case 18:	//引导文
			if (target != null && (target.getTag() instanceof BookRecomTexkLink)) {
				((BookRecomTexkLink) target.getTag()).setData(items.get(position));
			} else {
				convertView = new BookRecomTexkLink(host.getActivity(), null);
				((BookRecomTexkLink) convertView).setData(items.get(position));
				convertView.setTag(convertView);
			}
			return convertView;
		case 19:
			if (target != null && (target.getTag() instanceof BookRecomGapView)) {
				((BookRecomGapView) target.getTag()).setData(items.get(position));
			} else {
				convertView = new BookRecomGapView(host.getActivity(), null);
				((BookRecomGapView) convertView).setData(items.get(position));
				convertView.setTag(convertView);
			}
			return convertView;
		case 20:
			if (target != null && (target.getTag() instanceof BookRecomRefreshTableView)) {
				((BookRecomRefreshTableView) target.getTag()).setData(items.get(position));
			} else {
				convertView = new BookRecomRefreshTableView(host.getActivity(), null);
				((BookRecomRefreshTableView) convertView).setData(items.get(position));
				convertView.setTag(convertView);
			}
			return convertView;
		case 21://答题结果
			if (target != null && (target.getTag() instanceof BookRecomCommentSingleView)) {
				((BookRecomCommentSingleView) target.getTag()).setData(items.get(position));
			} else {
				convertView = new BookRecomCommentSingleView(host.getActivity(), null);
				((BookRecomCommentSingleView) convertView).setData(items.get(position));
				convertView.setTag(convertView);
			}
			return convertView;
		case 22://阅读率通栏
			if (target != null && (target.getTag() instanceof BookRecomCommentHeadView)) {
				((BookRecomCommentHeadView) target.getTag()).setData(items.get(position));
			} else {
				convertView = new BookRecomCommentHeadView(host.getActivity(), null);
				((BookRecomCommentHeadView) convertView).setData(items.get(position));
				convertView.setTag(convertView);
			}
			return convertView;
		case 23://神秘码结果
			if (target != null && (target.getTag() instanceof BookAnnouncementCRCountView)) {
				((BookAnnouncementCRCountView) target.getTag()).setData(items.get(position));
			} else {
				convertView = new BookAnnouncementCRCountView(host.getActivity(), null);
				((BookAnnouncementCRCountView) convertView).setData(items.get(position));
				convertView.setTag(convertView);
			}
			return convertView;
		case 24://答题结果不够
			if (target != null && (target.getTag() instanceof BookAnnouncementTableView)) {
				((BookAnnouncementTableView) target.getTag()).setData(items.get(position));
			} else {
				convertView = new BookAnnouncementTableView(host.getActivity(), null);
				((BookAnnouncementTableView) convertView).setData(items.get(position));
				convertView.setTag(convertView);
			}
			return convertView;
		case 25:	//问答猜书
			if (target != null && (target.getTag() instanceof BookRecomGuessView)) {
				((BookRecomGuessView) target.getTag()).setData(items.get(position));
			} else {
				convertView = new BookRecomGuessView(host.getActivity(), null);
				((BookRecomGuessView) convertView).setData(items.get(position));
				convertView.setTag(convertView);
			}
			return convertView;
		case 26:	//大图banner
			if (target != null && (target.getTag() instanceof BookRecomLargeImageBanner)) {
				((BookRecomLargeImageBanner) target.getTag()).setData(items.get(position));
			} else {
				convertView = new BookRecomLargeImageBanner(host.getActivity(), null);
				((BookRecomLargeImageBanner) convertView).setData(items.get(position));
				convertView.setTag(convertView);
			}
			return convertView;
		case 27:	//书籍分类
			if (target != null && (target.getTag() instanceof CategoryTabView)) {
				((CategoryTabView) target.getTag()).setData(items.get(position));
			} else {
				convertView = new CategoryTabView(host.getActivity(), null);
				((CategoryTabView) convertView).setData(items.get(position));
				convertView.setTag(convertView);
			}
			return convertView;
		case 28:
			if (target != null && (target.getTag() instanceof BookRecomSearchKeyWordView)) {
				((BookRecomSearchKeyWordView) target.getTag()).setData(items.get(position));
			} else {
				convertView = new BookRecomSearchKeyWordView(host.getActivity(), null);
				((BookRecomSearchKeyWordView) convertView).setData(items.get(position));
				convertView.setTag(convertView);
			}
			return convertView;
		case 29:
			if (target != null && (target.getTag() instanceof BookRecomSearchBookListView)) {
				((BookRecomSearchBookListView) target.getTag()).setData(items.get(position));
			} else {
				convertView = new BookRecomSearchBookListView(host.getActivity(), null);
				((BookRecomSearchBookListView) convertView).setData(items.get(position));
				convertView.setTag(convertView);
			}
			return convertView;
		case 30:
			if (target != null && (target.getTag() instanceof BookRecomSearchSelectView)) {
				((BookRecomSearchSelectView) target.getTag()).setData(items.get(position));
			} else {
				convertView = new BookRecomSearchSelectView(host.getActivity(), null);
				((BookRecomSearchSelectView) convertView).setData(items.get(position));
				convertView.setTag(convertView);
			}
			return convertView;
		case 31:
			if (target != null && (target.getTag() instanceof BookCategoryView)) {
				((BookCategoryView) target.getTag()).setData(items.get(position));
			} else {
				convertView = new BookCategoryView(host.getActivity(), null);
				((BookCategoryView) convertView).setData(items.get(position));
				convertView.setTag(convertView);
			}
			return convertView;
		case 32:
			if (target != null && (target.getTag() instanceof BookCouponsBtnGroupView)) {
				((BookCouponsBtnGroupView) target.getTag()).setData(items.get(position));
			} else {
				convertView = new BookCouponsBtnGroupView(host.getActivity(), null);
				((BookCouponsBtnGroupView) convertView).setData(items.get(position));
				convertView.setTag(convertView);
			}
			return convertView;
		case 33:
			if (target != null && (target.getTag() instanceof BookHtmlTextView)) {
				((BookHtmlTextView) target.getTag()).setData(items.get(position));
			} else {
				convertView = new BookHtmlTextView(host.getActivity(), null);
				((BookHtmlTextView) convertView).setData(items.get(position));
				convertView.setTag(convertView);
			}
			return convertView;
		case 34:
			// From type 34 on, the recycle check tests target's own class instead of its tag, and
			// new views are not tagged. These types depend only on that direct check.
			if (target != null && target instanceof BookRecomFitSizeBannerView) {
				((BookRecomFitSizeBannerView) target).setData(items.get(position));
			} else {
				convertView = new BookRecomFitSizeBannerView(host.getActivity(), null);
				((BookRecomFitSizeBannerView) convertView).setData(items.get(position));
			}
			return convertView;
		case 35:
			if (target != null && target instanceof BookTopicItemView) {
				((BookTopicItemView) target).setData(items.get(position));
			} else {
				convertView = new BookTopicItemView(host.getActivity(), null);
				((BookTopicItemView) convertView).setData(items.get(position));
			}
			return convertView;
		case 36:
			// 投票
			if (target != null && target instanceof OptionVoteView) {
				((OptionVoteView) target).setData(items.get(position));
			} else {
				// Vote, topic-entrance and pack views are built with the Activity as their only
				// argument.
				convertView = new OptionVoteView(host.getActivity());
				((OptionVoteView) convertView).setData(items.get(position));
			}
			return convertView;
		case 37:
			// 支持票
			if (target != null && target instanceof SupportVoteView) {
				((SupportVoteView) target).setData(items.get(position));
			} else {
				convertView = new SupportVoteView(host.getActivity());
				((SupportVoteView) convertView).setData(items.get(position));
			}
			return convertView;
		case 38:
			// 话题大图模板
			if (target != null && target instanceof BookTopicEntranceView) {
				((BookTopicEntranceView) target).setData(items.get(position));
			} else {
				convertView = new BookTopicEntranceView(host.getActivity());
				((BookTopicEntranceView) convertView).setData(items.get(position));
			}
			return convertView;
		case 39:
			// 书籍推荐群盒子。
			if (target != null && target instanceof BookRecomPackView) {
				((BookRecomPackView) target).setData(items.get(position));
			} else {
				convertView = new BookRecomPackView(host.getActivity());
				((BookRecomPackView) convertView).setData(items.get(position));
			}
			return convertView;
		default:
			// Types without their own case, including 0 for unknown styles, get a blank head with
			// no data bound. A recycled blank head is returned as it is.
			if (target == null || !(target.getTag() instanceof BookBlankHead)) {
				convertView = new BookBlankHead(host.getActivity(), null);
				convertView.setTag(convertView);
			}
			return convertView;
		}
	}
	/**
	 * Returns the current value and then increments, so successive calls give 1, 2, 3 and so on.
	 * setItems does not reset it.
	 */
	public int nextPace(){
		return paceCounter++;
	}
	/**
	 * Adds at most one view per call. For style 5 it looks up the inner scroll view by id inside
	 * the row. For style 101 it adds the gallery itself when it holds more than one entry. The
	 * contains checks keep a reused view from being listed twice.
	 */
	private void registerScrollView(RecItem item,View convertView){
		// Type 2 rows come only from style 5, so this branch applies to both row classes built for
		// type 2, provided the row contains a view with that id.
		if(item.getStyle() == 5 //如果item类型为二列新书推荐盒子
				&& !scrollViews.contains(convertView.findViewById(R.id.book_recom_grueelike_scroll)))
			scrollViews.add(convertView.findViewById(R.id.book_recom_grueelike_scroll));
		if(item.getStyle() == 101 && convertView instanceof GalleryHeaderView) {//如果item类型为gallery类型且个数大于1
			if (((GalleryHeaderView)convertView).getCount() > 1 && !scrollViews.contains(convertView))
				scrollViews.add(convertView);
		}
	}
	//检测列表item是否允许被点击
	public boolean isTouchAllowed(float x,float y ,int first ,int point){
		// Returns false when the touch lies inside the screen bounds of any registered scroll
		// view, and true otherwise. The bounds come from getLocationOnScreen, so x and y must be
		// screen coordinates, not ones relative to the list.
		if(point == 1)
			return true;//只有一个手指触屏直接返回true
		//循环检测注册了的scrollView的屏幕区域是否包含触屏点，如果是就拒绝点击列表项
		for (View view : scrollViews) {
			// getLocationOnScreen fills only slots 0 and 1 (left and top). Slots 2 and 3 are then
			// set to right and bottom.
			int[] refLocation = {0,0,0,0};
			view.getLocationOnScreen(refLocation);
			refLocation[2] = refLocation[0] + view.getWidth();
			refLocation[3] = refLocation[1] + view.getHeight();
			// A view with zero width or height, such as one not yet laid out, never blocks, and
			// edges count as inside. For example, a view at (0, 300) sized 720×200 gives the box
			// 0–720 by 300–500, so a touch at (100, 400) returns false and one at (100, 520) moves
			// on to the next view.
			if(refLocation[2] > refLocation[0] && refLocation[3] > refLocation[1]
					&& (x >= refLocation[0] && x <= refLocation[2])
					&& (y >= refLocation[1] && y <= refLocation[3]))
				return false;
		}
		// Reached when no registered view contains the point, including when scrollViews is empty
		// after setItems.
		return true;
	}
}
