package jb.activity.mbook.ViewFactory;

import android.content.Context;
import android.util.AttributeSet;

import com.obvino.recom.RecItemListView;

/** Coupon buttons block (style 124). */
public class BookCouponsBtnGroupView extends RecItemListView {
	public BookCouponsBtnGroupView(Context context) {
		super(context);
	}

	public BookCouponsBtnGroupView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
