/*
 * Turns server-described recommendation items into views and turns tapped recommendation entries
 * into navigation. createView switches on a RecItem's numeric style, builds the matching view on
 * the host's activity and usually hands it the whole item through setData. openRecInfo switches on
 * a RecInfo's rType. It either starts an activity with extras taken from the record or from query
 * parameters in its href value, shows a dialog on a DialogHost, or passes the href to
 * ProtocolHandler. One instance is created eagerly, and its pace counter is the only state it
 * keeps between calls.
 */
package jb.activity.mbook.ViewFactory;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.obvino.DialogHost;
import com.obvino.GlobalVar;
import com.obvino.activity.BookListActivity;
import com.obvino.annunciation.BookAnnunciationActivity;
import com.obvino.category.BookCategoryView;
import com.obvino.free.BookFreeBannerView;
import com.obvino.free.BookFreeBookView;
import com.obvino.free.BookFreeLumpView;
import com.obvino.introduction.BookIntroductionActivity;
import com.obvino.limitFree.LimitFreeActivity;
import com.obvino.protocol.ProtocolHandler;
import com.obvino.protocol.control.dataControl.RecItem;
import com.obvino.protocol.data.RecInfo;
import com.obvino.recom.BookBlankHead;
import com.obvino.recom.BookRecomActivity;
import com.obvino.recom.BookRecomBannerView;
import com.obvino.recom.BookRecomFitSizeBannerView;
import com.obvino.recom.BookRecomGuessLike;
import com.obvino.recom.BookRecomHroScoll;
import com.obvino.recom.BookRecomStart;
import com.obvino.recom.BookRecomTabView;
import com.obvino.recom.BookRecomTextLinkItem;
import com.obvino.recom.BookRecomYiDianItem;
import com.obvino.recom.BookRecomZaiKantem;
import com.obvino.special.BookSpecialActivity;
import com.obvino.special.BookSpecialBookView;
import com.obvino.topic.BookTopicItemActivity;
import com.obvino.util.ToastUtils;
import com.obvino.util.UrlParams;
import com.obvino.view.GalleryHeaderView;
import com.obvino.view.GalleryItem;
import com.obvino.view.OptionVoteView;
import com.obvino.view.SupportVoteView;
import com.obvino.webView.X5WebViewActivity;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.business.bookcoupons.CouponCollector;
import app.activity.mbook.business.comic.ComicCategoryResultActivity;
import app.activity.mbook.business.comic.ComicIntroduceActivity;
import jb.activity.mbook.business.feature.FeatureActivity;
import jb.activity.mbook.business.feature.FeatureDetailActivity;
import jb.activity.mbook.business.ranklist.RankListActivity;
import jb.activity.mbook.business.topic.TopicActivity;
import jb.activity.mbook.ui.activity.SearchActivity;

public class RecViewFactory {
	/**
	 * Created when the class loads, so getInstance needs no null check.
	 */
	private static final RecViewFactory instance = new RecViewFactory();

	/**
	 * Counter shared by every caller of nextPace for as long as this instance lives. It starts at
	 * 1 and nothing here resets it.
	 */
	private int pace = 1;

	public static RecViewFactory getInstance() {
		return instance;
	}

	private RecViewFactory() {
	}

	/**
	 * 获取View种类的数量决定了convertView种类的数量。view种类数与type种类数一一对应
	 */
	public int getViewTypeCount() {
		// A fixed number, not computed from the styles createView handles. Any adapter that
		// returns it from getViewTypeCount must keep its item view types within 0 to 39.
		int typeCount = 40;
		return typeCount;
	}

	/**
	 * 创建对应的View
	 * 
	 * @param dialogHost
	 * @param recItem
	 * @return
	 */
	public View createView(DialogHost dialogHost, RecItem recItem) {
		// A null host or a null item yields null. Otherwise every path returns a non-null view,
		// because unmatched styles fall through to BookBlankHead.
		if (dialogHost == null) {
			return null;
		}
		if (recItem == null) {
			return null;
		}
		// Some cases share one view: styles 1 and 100 both give a banner, and 103 and 107 both
		// give a LabelItemView. Every view except the gallery and the blank head receives the
		// RecItem through its own setData.
		int style = recItem.getStyle();
		View v = null;
		switch (style) {
		case 1:
		case 100:
			v = new BookRecomBannerView(dialogHost.getActivity());
			((BookRecomBannerView) v).setData(recItem);
			break;
		case 7:
			v = new BookRecomTextLinkItem(dialogHost.getActivity(), null);
			((BookRecomTextLinkItem) v).setData(recItem);
			break;
		case 4:
			v = new BookRecomYiDianItem(dialogHost.getActivity(), null);
			((BookRecomYiDianItem) v).setData(recItem);
			break;
		case 9:
			v = new BookRecomTabView(dialogHost.getActivity());
			((BookRecomTabView) v).setData(recItem);
			break;
		case 6:
			v = new BookRecomZaiKantem(dialogHost.getActivity(), null);
			((BookRecomZaiKantem) v).setData(recItem);
			break;
		case 8:
			v = new BookRecomStart(dialogHost.getActivity(), null);
			((BookRecomStart) v).setData(recItem);
			break;
		case 5:
			// Style 5 depends on the product type. Exactly "go" gives the horizontal scroller, and
			// any other value gives the guess-like view.
			if (GlobalVar.getProductType().equals("go")) {
				v = new BookRecomHroScoll(dialogHost.getActivity(), null);
				((BookRecomHroScoll) v).setData(recItem);
			} else {
				v = new BookRecomGuessLike(dialogHost.getActivity(), null);
				((BookRecomGuessLike) v).setData(recItem);
			}
			break;
		case 101:
			v = new GalleryHeaderView(dialogHost.getActivity());
			List<GalleryItem> items = new ArrayList<GalleryItem>();
			// Each RecInfo becomes one GalleryItem carrying its cover image URL, with the RecInfo
			// itself as data. An empty list gives a gallery with no items.
			for (int i = 0; i < recItem.getRecInfos().size(); i++) {
				GalleryItem item = new GalleryItem();
				item.imageUrl = recItem.getRecInfos().get(i).getCover().getSrc();
				item.data = recItem.getRecInfos().get(i);
				items.add(item);
			}
			((GalleryHeaderView) v).setItems(items);
			break;
		case 10:
			// The free banner gets the fixed id R.id.book_free_banner, so findViewById can find it
			// after it is added to a layout.
			v = new BookFreeBannerView(dialogHost.getActivity(), null);
			((BookFreeBannerView) v).setId(R.id.book_free_banner);
			((BookFreeBannerView) v).setData(recItem);

			break;
		case 11:
			v = new BookFreeLumpView(dialogHost.getActivity(), null);

			((BookFreeLumpView) v).setData(recItem);
			break;
		case 12:
			v = new BookFreeBookView(dialogHost.getActivity(), null);

			((BookFreeBookView) v).setData(recItem);
			break;
		case 13:
			// Each style 13 view takes the next pace value, so successive special-book views get
			// 2, 3, 4 and so on from the shared counter.
			v = new BookSpecialBookView(dialogHost.getActivity(), null);

			((BookSpecialBookView) v).setData(recItem);
			((BookSpecialBookView) v).setPace(nextPace());
			break;
		case 102:
			v = new NewBookRecomPuzzleView(dialogHost.getActivity(),null);
			((NewBookRecomPuzzleView) v).setData(recItem);
			break;
		case 128:// 选项投票View
			v = new OptionVoteView(dialogHost.getActivity());
			((OptionVoteView) v).setData(recItem);
			break;	
		case 129:// 支持投票View
			v = new SupportVoteView(dialogHost.getActivity());
			((SupportVoteView) v).setData(recItem);
			break;	
		case 107:
		case 103:
			v = new LabelItemView(dialogHost.getActivity(), null);
			((LabelItemView) v).setData(recItem);
			break;
		case 104:
			v = new HorizontalFlagBookView(dialogHost.getActivity(), null);
			((HorizontalFlagBookView) v).setData(recItem);
			break;
		case 105:
			v = new SimpleLableView(dialogHost.getActivity(), null);
			((SimpleLableView) v).setData(recItem);
			break;
		case 106:
			v = new BookRecomTitleView(dialogHost.getActivity(), null);
			((BookRecomTitleView) v).setData(recItem);
			break;
		case 108:
			v = new BookRecomTexkLink(dialogHost.getActivity(), null);
			((BookRecomTexkLink) v).setData(recItem);

			break;
		case 109:
			v = new BookRecomGapView(dialogHost.getActivity(), null);
			((BookRecomGapView) v).setData(recItem);
			break;
		case 110:
			v = new BookRecomRefreshTableView(dialogHost.getActivity(), null);

			((BookRecomRefreshTableView) v).setData(recItem);

			break;
		case 112:
			v = new BookRecomCommentHeadView(dialogHost.getActivity(), null);
			((BookRecomCommentHeadView) v).setData(recItem);
			break;
		case 111:
			v = new BookRecomCommentSingleView(dialogHost.getActivity(), null);
			((BookRecomCommentSingleView) v).setData(recItem);
			break;
		case 113: // 公告显示cr或count
			v = new BookAnnouncementCRCountView(dialogHost.getActivity(), null);
			((BookAnnouncementCRCountView) v).setData(recItem);
			break;
		case 114:// 公告表格view
			v = new BookAnnouncementTableView(dialogHost.getActivity(), null);
			((BookAnnouncementTableView) v).setData(recItem);
			break;
		case 115:// 猜你喜欢
			v = new BookRecomGuessView(dialogHost.getActivity(), null);
			// 设置数据
			((BookRecomGuessView) v).setData(recItem);
			break;
		case 116:
			v = new BookRecomLargeImageBanner(dialogHost.getActivity(), null);
			((BookRecomLargeImageBanner) v).setData(recItem);
			break;
		case 117:
			v = new CategoryTabView(dialogHost.getActivity(), null);
			((CategoryTabView) v).setData(recItem);
			break;
		case 119:
			v = new BookRecomSearchKeyWordView(dialogHost.getActivity(), null);
			((BookRecomSearchKeyWordView) v).setData(recItem);
			break;
		case 120:
			v = new BookRecomSearchBookListView(dialogHost.getActivity(), null);
			((BookRecomSearchBookListView) v).setData(recItem);
			break;
		case 121:
			v = new BookRecomSearchSelectView(dialogHost.getActivity(), null);
			((BookRecomSearchSelectView) v).setData(recItem);
			break;
		case 122:
			v = new BookCategoryView(dialogHost.getActivity(), null);
			((BookCategoryView) v).setData(recItem);
			break;
		case 126:
			v = new BookRecomFitSizeBannerView(dialogHost.getActivity(), null);
			((BookRecomFitSizeBannerView) v).setData(recItem);
			break;
		case 124:
			v = new BookCouponsBtnGroupView(dialogHost.getActivity(), null);
			((BookCouponsBtnGroupView) v).setData(recItem);
			break;
		case 125:
			v = new BookHtmlTextView(dialogHost.getActivity(), null);
			((BookHtmlTextView) v).setData(recItem);
			break;
		case 127:
			v = new BookTopicItemView(dialogHost.getActivity());
			((BookTopicItemView) v).setData(recItem);
			break;
		case 130:
			v = new BookTopicEntranceView(dialogHost.getActivity());
			((BookTopicEntranceView) v).setData(recItem);
			break;
		default:
			// Any style not listed lands here as an empty BookBlankHead with no data, for example
			// 2, 3, 118 or 123.
			v = new BookBlankHead(dialogHost.getActivity(), null);
			break;
		}
		return v;
	}

	/**
	 * Increments before returning, so the first call returns 2, not 1.
	 */
	public int nextPace() {
		return ++pace;
	}

	/**
	 * 打开页面
	 * 
	 * @param context
	 * @param recInfo
	 */
	public void openRecInfo(Context context, RecInfo recInfo) {
		// A null record opens nothing.
		if (recInfo == null) {
			return;
		}

		// The branches exclude each other. Type 14 does nothing, and any type not matched falls to
		// the href handling at the end.
		int rType = recInfo.getRType();

		if (rType == 1) {
			Intent intent = new Intent(context, BookIntroductionActivity.class);

			intent.putExtra("BOOKINFO_KEY", recInfo);
			int pageNum = recInfo.getNumber();
			// A pageNum of 0 leaves the extra out, so the receiving screen finds no pageNum rather
			// than 0.
			if (pageNum != 0) {
				intent.putExtra("pageNum", pageNum);
			}
			context.startActivity(intent);
		} else if (rType == 2) {
			BookTopicItemActivity.start(context, recInfo.getRecId(),
					recInfo.getSpecName(), recInfo.getPubTime(),
					recInfo.getNumber(), recInfo.getDetail(), recInfo.getPicSrc());
		} else if (rType == 4) {
			String fromUrl = recInfo.getPicSrc();
			// The picture URL prefers picSrc and falls back to imgSrc when picSrc is null or
			// empty.
			if (recInfo.getPicSrc() == null || recInfo.getPicSrc().equals("")) {
				fromUrl = recInfo.getImgSrc();
			}
			Intent intent = new Intent(context, LimitFreeActivity.class);

			intent.putExtra("extra_detail", recInfo.getDetail());
			intent.putExtra("extra_picsrc", fromUrl);
			context.startActivity(intent);

		} else if (rType == 7) {
			// Only the funid parameter of the href is read; the title comes from the record's
			// name.
			int funid = UrlParams.getInt(recInfo.getHrefValue(), "funid");
			Intent intent = new Intent(context, BookListActivity.class);
			intent.putExtra("funid", funid);
			intent.putExtra("title", recInfo.getName());
			context.startActivity(intent);
		} else if (rType == 6
				|| rType == 8) {
			// Types 6 and 8 both open the search screen with no extras.
			context.startActivity(new Intent(context, SearchActivity.class));
		} else if (rType == 9) {

			int funid = UrlParams.getInt(recInfo.getHrefValue(), "funid");
			// A funid of 0 from the href is replaced by the record's jump fun id. The record id
			// travels separately as "id".
			if (funid == 0) {
				funid = recInfo.getJumpFunId();
			}

			Intent intent = new Intent(context, BookListActivity.class);
			intent.putExtra("funid", funid);
			intent.putExtra("id", recInfo.getRecId());
			context.startActivity(intent);

		} else if (rType == 10) {
			Intent intent = new Intent();
			intent.setClass(context, FeatureActivity.class);
			context.startActivity(intent);
		} else if (rType == 11 || rType == 12 || rType == 13) {
			Intent intent = new Intent();
			// The href's name parameter wins when it is non-empty, otherwise the record's name is
			// used. funid is read with 0 passed as the third argument.
			String title = UrlParams.getString(recInfo.getHrefValue(), "name");
			if (title == null || title.length() <= 0) {
				title = recInfo.getName();
			}
			int id = UrlParams.getInt(recInfo.getHrefValue(), "funid", 0);

			intent.putExtra("funid", id);
			intent.putExtra("name", title);
			intent.setClass(context, BookSpecialActivity.class);
			context.startActivity(intent);
		} else if (rType == 14) {
			// 不做处理
		} else if (rType == 15) {
			// funid falls back in three steps: the href, then jumpFunId, then recId. Example: with
			// an href funid of 0, a jumpFunId of 0 and a recId of 57, the extra sent is 57.
			int funid = UrlParams.getInt(recInfo.getHrefValue(), "funid");
			if (funid == 0) {
				funid = recInfo.getJumpFunId();
			}
			if (funid == 0) {
				funid = recInfo.getRecId();
			}
			String title = UrlParams.getString(recInfo.getHrefValue(), "name");
			if (title == null || title.length() <= 0) {
				title = recInfo.getName();
			}
			Intent intent = new Intent(context, BookRecomActivity.class);
			intent.putExtra("funid", funid);
			intent.putExtra("name", title);

			context.startActivity(intent);
		} else if (rType == 16) {
			int ty = 0;
			// ty comes from the href, but a non-zero ty on the record overrides it, the reverse of
			// the name rule below, where the href wins. Example: href ty 3 and record ty 5 send 5,
			// while a record ty of 0 sends 3.
			ty = UrlParams.getInt(recInfo.getHrefValue(), "ty");
			if (recInfo.getTy() != 0) {
				ty = recInfo.getTy();
			}
			String bookName = UrlParams.getString(recInfo.getHrefValue(), "name");
			if (bookName == null || bookName.length() <= 0) {
				bookName = recInfo.getName();
			}
			Intent intent = new Intent(context,
					BookAnnunciationActivity.class);
			intent.putExtra("id", recInfo.getRecId());
			intent.putExtra("ty", ty);
			intent.putExtra("name", bookName);
			context.startActivity(intent);

		} else if (rType == 18) {
			// Only a DialogHost context can show the selector; any other context does nothing.
			if (context instanceof DialogHost) {
				((DialogHost) context).showSelectorDialog();
			}

			return;
		} else if (rType == 19) {

			if (context instanceof DialogHost) {

				// Name and author each prefer the href parameter and fall back to the record when
				// it is null or empty. The chapter number falls back to the record when the href
				// gives 0 or less.
				String bookName = UrlParams.getString(recInfo.getHrefValue(), "name");
				if (bookName == null || bookName.length() <= 0) {
					bookName = recInfo.getName();
				}
				String bookAuthor = UrlParams.getString(recInfo.getHrefValue(),
						"author");
				if (bookAuthor == null || bookAuthor.length() <= 0) {
					bookAuthor = recInfo.getAuthor();
				}
				int chapterId = UrlParams.getInt(recInfo.getHrefValue(),
						"number", 0);
				if (chapterId <= 0) {
					chapterId = recInfo.getNumber();
				}
				((DialogHost) context).showFeedDialog(recInfo.getRecId(),
						bookName, bookAuthor, chapterId);
			}
			return;
		} else if (rType == 100) {
			// Shows a short toast and opens no screen.
			ToastUtils.showShortToast(context, "该书为咪咕阅读提供,已下架,敬请原谅!!");
			return;
		} else if (rType == -1) {

			// Hands the context to a new PageLauncher and passes nothing from the record.
			new com.obvino.launcher.PageLauncher().open(context);
			return;
		} else if (rType == 20) {
			// Coupon collection is delegated with the record id, and no screen is started here.
			CouponCollector.getInstance().collectCoupon(context,
					recInfo.getRecId());
			return;
		} else if (rType == 21) {
			Intent intent = new Intent(context, TopicActivity.class);
			intent.putExtra("topicId", recInfo.getRecId());
			intent.putExtra("topicName", recInfo.getName());
			context.startActivity(intent);
			return;
		} else if (rType == 22) {
			Intent intent = new Intent(context,
					ComicIntroduceActivity.class);
			// The comic intro screen is keyed by comic name and comic id.
			intent.putExtra("comic_name", recInfo.getName());
			intent.putExtra("comic_id", recInfo.getComicId());
			context.startActivity(intent);
			return;
		} else if (rType == 23) {
			Intent intent = new Intent(context,
					X5WebViewActivity.class);
			// The comic web launch passes type 1 together with the first chapter URL.
			intent.putExtra("type", 1);
			intent.putExtra("comic_id", recInfo.getComicId());
			intent.putExtra("comic_name", recInfo.getName());
			intent.putExtra("url", recInfo.getComicFirstChapterUrl());
			context.startActivity(intent);

			return;
		} else if (rType == 24) {
			Intent intent = new Intent(context, ComicCategoryResultActivity.class);
			// Only the category name is passed to the comic category screen.
			intent.putExtra("comic_category_name", recInfo.getComicCategory());
			context.startActivity(intent);
			return;
		} else if (rType == 25) {
			// Starts the same FeatureActivity as type 10, with no extras.
			context.startActivity(new Intent(context, FeatureActivity.class));
			return;
		} else if (rType == 26) {
			Intent intent = new Intent(context, FeatureDetailActivity.class);
			intent.putExtra("featureId", recInfo.getRecId());
			context.startActivity(intent);
		}else if (rType == 27) {
			// An empty href stops here, because the web view URL comes from its decoded outx
			// parameter.
			if (TextUtils.isEmpty(recInfo.getHrefValue())) return;

			String url = UrlParams.getDecodedString(recInfo.getHrefValue(), "outx");
			Intent intent = new Intent(context, X5WebViewActivity.class);
			// Passes type 3, where the comic web launch above passes 1.
			intent.putExtra("type", 3);
			intent.putExtra("url", url);
			context.startActivity(intent);
		}else if (rType == 29) {
			// The rank list takes only the href funid.
			int rankid = UrlParams.getInt(recInfo.getHrefValue(), "funid");
			Intent intent = new Intent(context, RankListActivity.class);
			intent.putExtra("funid", rankid);
			context.startActivity(intent);
		} else {
			// Unmatched types hand the raw href to ProtocolHandler. This happens only when the
			// href is non-empty and the context is a DialogHost; otherwise the tap does nothing.
			String fun = recInfo.getHrefValue();
			if (fun != null && !fun.equals("") && context instanceof DialogHost) {
				ProtocolHandler.handleUrlSimple(((DialogHost) context), null,
						fun, 0);
			}
		}
	}
}
