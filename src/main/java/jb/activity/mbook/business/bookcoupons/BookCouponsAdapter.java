/*
 * Shows coupons as an expandable list in which each coupon is one group row, and its single child
 * row lists the coupon's books as wrapped title labels. getGroupView and getChildView each inflate
 * their layout only for a new row, keep the looked-up widgets in a ViewHolder stored as the view's
 * tag, and refill them from the coupon at the group position. fillTags rebuilds the child's label
 * container on every bind and reuses up to five TextViews cached in the holder. The coupon list is
 * stored as passed in and read on every call.
 */
package jb.activity.mbook.business.bookcoupons;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvino.protocol.data.BookInfo;
import com.obvino.view.LabelWrapLayout;

import java.util.List;

import jb.activity.mbook.R;

public class BookCouponsAdapter extends BaseExpandableListAdapter {

	private Context context = null;
	private List<Coupon> coupons = null;

	public BookCouponsAdapter(Context context, List<Coupon> coupons) {
		super();
		this.coupons = coupons;
		this.context = context;
	}

	@Override
	public int getGroupCount() {
		// A null coupon list gives zero groups, so the list shows nothing instead of failing on
		// size().
		return this.coupons == null ? 0 : this.coupons.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each coupon has exactly one child row, which shows all of its books; getChild returns
		// that whole book list.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this.coupons.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return this.coupons.get(groupPosition).getBooks();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// On the first bind the row is inflated and its widget lookups are cached in the tag;
		// recycled rows skip both steps.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.item_book_coupons, null);
			holder.couponsView = (TextView) convertView
					.findViewById(R.id.coupons);
			holder.bookNameView = (TextView) convertView
					.findViewById(R.id.bookName);
			holder.dateView = (TextView) convertView.findViewById(R.id.date);
			holder.arrowView = (ImageView) convertView.findViewById(R.id.arrow);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Coupon coupon = coupons.get(groupPosition);
		holder.couponsView.setText(coupon.getName());
		holder.bookNameView.setText("" + coupon.getName());
		holder.dateView.setText(coupon.getEfficientTime() + "\n"
				+ coupon.getExpireTime());
		// A "PAR" type shows the par value on the par background, and any other type is shown as a
		// discount: the discount value divided by ten, followed by the discount string.
		if(coupon.getType().equals("PAR")){
			holder.couponsView.setBackgroundResource(R.drawable.mb_book_coupons_par);
			holder.couponsView.setText(context.getResources().getString(R.string.coupons)+"\n"+coupon.getParValue());
		} else {
			holder.couponsView.setBackgroundResource(R.drawable.mb_book_coupons_discount);
			holder.couponsView.setText(context.getResources().getString(R.string.coupons)+"\n"+coupon.getDiscount()/10+context.getResources().getString(R.string.discount));
		}
		// The arrow is set on every bind because a recycled row would otherwise keep the arrow of
		// the group it showed before.
		if (isExpanded) {
			holder.arrowView.setImageResource(R.drawable.mb_arrow_up);
		} else {
			holder.arrowView.setImageResource(R.drawable.mb_arrow_down);
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.item_book_coupons_child, null);
			holder.labelLayout = (LabelWrapLayout) convertView
					.findViewById(R.id.mLayout);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// childPosition is not needed because each group has only one child, which holds all the
		// coupon's books.
		Coupon coupon = coupons.get(groupPosition);
		fillTags(holder, coupon.getBooks());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private void fillTags(ViewHolder holder, List<BookInfo> books) {
		// Clearing the container first detaches the cached TextViews, so re-adding them below does
		// not add a view that still has a parent.
		holder.labelLayout.removeAllViews();

		if (null == books || books.size() == 0) {
			return;
		} else {
			// only the first five books get a label
			for (int i = 0; i < books.size(); i++) {
				TextView textView = null;
				// Each index reuses its own cached TextView, creating it on first use and storing
				// it back in the holder; indexes 5 and above hit default and get no view, so 7
				// books give 5 labels.
				switch (i) {
				case 0:
					textView = obtainTextView(holder.tagView1);
					holder.tagView1 = textView;
					break;
				case 1:
					textView = obtainTextView(holder.tagView2);
					holder.tagView2 = textView;
					break;
				case 2:
					textView = obtainTextView(holder.tagView3);
					holder.tagView3 = textView;
					break;
				case 3:
					textView = obtainTextView(holder.tagView4);
					holder.tagView4 = textView;
					break;
				case 4:
					textView = obtainTextView(holder.tagView5);
					holder.tagView5 = textView;
					break;

				default:
					break;
				}
				if (textView != null) {
					textView.setText("《"+books.get(i).getBookName()+"》");
					textView.setTextColor(context.getResources().getColor(
							R.color._ff666666));
					textView.setTextSize(11);
					holder.labelLayout.addView(textView);
				}
			}
		}
	}

	/**
	 * 从view中获取textview
	 */
	private TextView obtainTextView(TextView view) {

		// Returns the cached view if there is one, otherwise a new TextView that fillTags then
		// stores in the holder.
		if (null == view) {
			view = new TextView(context);
		}
		return view;

	}

	/**
	 * Shared by both row kinds: group rows fill the first four fields, and child rows fill the
	 * label container and tag views.
	 */
	class ViewHolder {
		TextView couponsView;// 优惠券BANNER
		TextView bookNameView;// 书名
		TextView dateView;// 有效期
		ImageView arrowView;// 箭头

		// labels
		LabelWrapLayout labelLayout;// 标签父容器
		TextView tagView1;
		TextView tagView2;
		TextView tagView3;
		TextView tagView4;
		TextView tagView5;
	}
}
