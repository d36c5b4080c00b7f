/*
 * Bottom sheet for buying. createContentView builds the layout from the DCFeeList that the
 * callback holds under DATA_KEY, adds one selectable row per coupon and wires a FeeListAdapter to
 * the fee grid. Coupon rows act like radio buttons that can also be cleared; each click passes the
 * choice to the adapter through setCoupon and, when there is a single fee, refreshes the price
 * button through updatePriceText. Selecting a coupon greys out and disables the auto-pay row, and
 * the adapter then sends auto 0. Purchase clicks and the free-get button both end in the
 * callback's onResult, and a night-mode overlay is laid over the content after the first layout.
 */
package com.obvino.feeList;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvino.GlobalVar;
import com.obvino.protocol.control.dataControl.DCCouponsPurchase;
import com.obvino.protocol.control.dataControl.DCFeeList;
import com.obvino.protocol.data.FeeInfo;
import com.obvino.recharge.RechargeActivity;
import com.obvino.view.dialog.BaseDialog;
import com.obvino.view.dialog.DialogCallback;

import java.util.ArrayList;

import jb.activity.mbook.R;
import jb.activity.mbook.ViewFactory.NoScrollGridView;
import jb.activity.mbook.utils.OverlayUtils;

public final class FeeListDialog extends BaseDialog implements View.OnClickListener{

	/**
	 * Key under which the callback holds the DCFeeList; the adapter reads the same key.
	 */
	public static final String DATA_KEY = "b";
	private Context context;
	private ViewGroup rootLayout;
	private FeeListAdapter adapter;
	private View overlayView;
	private int measuredWidth;
	private int measuredHeight;
	/**
	 * 1 while the auto-pay checkbox is on; copied into the adapter on each toggle.
	 */
	private byte autoState;
	private ViewGroup contentView;
	private LayoutInflater inflater;
	private DCFeeList feeList;
	private ArrayList<View> couponViews;
	private TextView autoMsgView;
	private ImageView autoCheckView;
	private boolean hasCoupons;
	private DCCouponsPurchase selectedCoupon;
	private TextView priceView;
	private FeeInfo selectedFee = null;
	private ArrayList<DCCouponsPurchase> coupons;

	public FeeListDialog(Context context, int theme, DialogCallback controller) {
		super(context, theme, controller);
	}

	@Override
	protected void init(Context context) {
		// Without a callback there is no fee data, so the dialog gets no content.
		if(callback == null)
			return;
		this.context = context;
		inflater = LayoutInflater.from(context);
		// Must come before setContentView, because Android rejects window feature requests once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(createContentView(context, this, callback));

		// Full width, content height, docked to the bottom of the screen.
		WindowManager.LayoutParams attributes = getWindow().getAttributes();
		attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
		attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setGravity(Gravity.BOTTOM);

		// Posted so it runs after the first layout pass, when rootLayout's measured height is
		// known; the overlay is sized to that height.
		rootLayout.post(new Runnable() {
			@Override
			public void run() {
				measuredWidth = rootLayout.getMeasuredWidth();
				measuredHeight = rootLayout.getMeasuredHeight();
				if(overlayView == null){
					overlayView = new View(context);
					overlayView.setBackgroundColor(context.getResources().getColor(R.color._B5000000));
					if(OverlayUtils.isNightMode(context)){
						overlayView.setVisibility(View.VISIBLE);
					}else{
						overlayView.setVisibility(View.GONE);
					}
				}
				rootLayout.addView(overlayView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, measuredHeight));
			}
		});
	}

	@Override
	public void show() {
		super.show();
		// The overlay exists only after the posted runnable has run; on each later show its
		// visibility follows the current night mode.
		if(overlayView != null){
			if(OverlayUtils.isNightMode(context)){//Mode detection at the time of display
				overlayView.setVisibility(View.VISIBLE);
			}else{
				overlayView.setVisibility(View.GONE);
			}
		}
	}

	public View createContentView(final Context context, final Dialog dialog, final DialogCallback callback){
		// The callback must hold a DCFeeList here, since getCouponsPurchases is called on it
		// directly.
		this.feeList = (DCFeeList)callback.lookup(DATA_KEY);
		this.coupons = feeList.getCouponsPurchases();
		final Resources r = context.getResources();
		contentView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.mb_fee_list_dialog2, null);
		final NoScrollGridView feeGridView = (NoScrollGridView) contentView.findViewById(R.id.feeGridView);
		TextView pefInfo = (TextView) contentView.findViewById(R.id.preferential_info);
		Button freeGetBtn = (Button) contentView.findViewById(R.id.free_get_butoon);
		TextView balanceView = (TextView) contentView.findViewById(R.id.feellist_balance);
		TextView userView = (TextView) contentView.findViewById(R.id.feellist_userName);
		TextView titleView = (TextView) contentView.findViewById(R.id.charTitle);
		ViewGroup couponsLay = (ViewGroup) contentView.findViewById(R.id.fee_coupons_lay);
		autoMsgView = (TextView) contentView.findViewById(R.id.autoMsg);
		rootLayout = (ViewGroup) contentView.findViewById(R.id.root_layout);
		if(coupons != null){
			couponViews = new ArrayList<View>();
			for(int i = 0;i < coupons.size();i++){
				DCCouponsPurchase coupon = coupons.get(i);
				View couponView = inflater.inflate(R.layout.item_coupons_lay, null);
				ViewGroup.MarginLayoutParams p = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT,
						ViewGroup.MarginLayoutParams.WRAP_CONTENT);
				p.setMargins(0, 0, 0, 50);
				couponView.setLayoutParams(p);
				TextView couponMsg = (TextView) couponView.findViewById(R.id.couponsMsg);
				if(coupon.getType().equals("PAR")){
					couponMsg.setText(r.getString(R.string.coupons_par_msg)+ coupon.getBalance() + r.getString(R.string.guli));
				}
				else if(coupon.getType().equals("DISCOUNT")){
					// Integer division: a discount of 85 shows as 8.
					couponMsg.setText(r.getString(R.string.coupons_discount_msg) + coupon.getDiscount()/10 +r.getString(R.string.zhe));
				}
				// The row index is kept in the tag so onClick can find the matching coupon.
				couponView.setTag(Integer.valueOf(i));
				couponView.setOnClickListener(this);
				couponViews.add(couponView);
				couponsLay.addView(couponView, i);
			}
			hasCoupons = true;
		}else{
			hasCoupons = false;
			couponsLay.setVisibility(View.GONE);
		}
		// The adapter reads the same fee list from the callback on its own.
		this.adapter = new FeeListAdapter(context, dialog, callback);
		feeGridView.setAdapter(adapter);
		feeGridView.setCacheColorHint(0);
		feeGridView.setOnItemClickListener(adapter);
		autoCheckView = (ImageView) contentView.findViewById(R.id.autoChecked);
		// Auto-pay always starts checked, which matches the adapter's default autoPay of 1.
		autoState = 1;
		if(1 == autoState){
			autoCheckView.setSelected(true);
			autoCheckView.setImageDrawable(autoCheckView.getResources().getDrawable(R.drawable.mb_ischeck2));
		}
		contentView.findViewById(R.id.fee_auto_lay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleAutoCheck(autoCheckView);
				if(autoCheckView.isSelected()){
					autoState = 1;
				}else{
					autoState = 0;
				}
				if(adapter != null){
					adapter.setAutoPay(autoState);
				}
			}
		});
		// The first coupon is preselected: its check mark is set, the auto-pay row is greyed and
		// disabled, and the adapter reprices for it.
		if(hasCoupons){
			View couponView = couponViews.get(0);
			TextView couponMsg = (TextView)couponView.findViewById(R.id.couponsMsg);
			ImageView couponChecked = (ImageView)couponView.findViewById(R.id.couponsChecked);
			couponChecked.setSelected(true);
			couponChecked.setImageDrawable(autoCheckView.getResources().getDrawable(R.drawable.mb_ischeck2));
			autoMsgView.setTextColor(autoMsgView.getResources().getColor(R.color._ff999999));
			autoCheckView.setVisibility(View.GONE);
			contentView.findViewById(R.id.fee_auto_lay).setEnabled(false);
			selectedCoupon = coupons.get(0);
			adapter.setCoupon(hasCoupons, selectedCoupon);
		}

		priceView = (TextView)contentView.findViewById(R.id.full_book_btn);
		// With one fee the grid is hidden and a single price button takes its place; clicking it
		// acts as a click on cell 0.
		if(feeList.getFeeList().size() == 1){
			priceView.setVisibility(View.VISIBLE);
			// Passes the fee list's own entry; updatePriceText works on a clone, so that entry
			// keeps its values.
			updatePriceText(feeList.getFeeList().get(0), selectedCoupon, hasCoupons);
			feeGridView.setVisibility(View.GONE);
			priceView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					adapter.onItemClick(feeGridView, v, 0, 0);
				}
			});
		}

		String balance = feeList.getBalance();
		if((balance == null || "".equals(balance))){
			balanceView.setVisibility(View.GONE);
		}else{
			balanceView.setText(r.getString(R.string.feelistdialog_1)+
					balance + r.getString(R.string.guli));
			balanceView.setVisibility(View.VISIBLE);
		}
		// The greeting prefers the phone number, then the nickname, then the GG number, and
		// otherwise shows a fallback string.
		String gg = GlobalVar.getGGNum().trim();
		String nn = GlobalVar.nickName.trim();
		String phoneNum = GlobalVar.phoneNum.trim();
		if(phoneNum != null && !"".equals(phoneNum)){
			userView.setText(r.getString(R.string.feelistdialog_2) + phoneNum);
		}else if(nn != null && !"".equals(nn)){
			userView.setText(r.getString(R.string.feelistdialog_2) + nn);
		}else if(gg != null && !"".equals(gg)){
			userView.setText(r.getString(R.string.feelistdialog_2) + gg);
		}else{
			userView.setText(R.string.feelistdialog_4);
		}
		String pinfo = feeList.getDesc();
		if(TextUtils.isEmpty(pinfo)){
			pefInfo.setVisibility(View.GONE);
		}else{
			// The description is rendered as HTML.
			pefInfo.setText(Html.fromHtml(pinfo));
			pefInfo.setVisibility(View.VISIBLE);
		}
		// In this mode a warning is shown and the button opens the recharge screen instead of the
		// free-get link.
		if(GlobalVar.isPreVersion){
			contentView.findViewById(R.id.fee_warning).setVisibility(View.VISIBLE);
			freeGetBtn.setText(R.string.feelistdialog_5);
			freeGetBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,RechargeActivity.class);
					context.startActivity(intent);

				}
			});
		}else{
			final String url = feeList.getUrl();
			// Free-get is offered only with a URL and a free-get state other than 1; the two
			// checks below can still hide the button.
			if(url != null && !"".equals(url) && GlobalVar.startData.getFreeGetState() != 1){
				freeGetBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The listener is removed on the first click, so the URL is sent only
						// once.
						freeGetBtn.setOnClickListener(null);
						callback.onResult(dialog, 0, 0, url);
					}
				});
			}else{
				freeGetBtn.setVisibility(View.INVISIBLE);
			}
			if(!GlobalVar.isShowFreeGetBtn()){
				freeGetBtn.setVisibility(View.INVISIBLE);
			}

			if("go".equals(GlobalVar.getProductType())){
				freeGetBtn.setVisibility(View.INVISIBLE);
			}

		}
		titleView.setText(feeList.getPname());
		return contentView;
	}
	/**
	 * Flips the selected state and swaps the check image; views that are not ImageViews are
	 * ignored.
	 */
	public void toggleAutoCheck(View view){
		if(view == null || !(view instanceof ImageView))
			return;
		if(view.isSelected()){
			view.setSelected(false);
			((ImageView) view).setImageDrawable(view.getResources().getDrawable((R.drawable.mb_uncheck2)));
		}else{
			view.setSelected(true);
			((ImageView) view).setImageDrawable(view.getResources().getDrawable((R.drawable.mb_ischeck2)));
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys are swallowed while the volume switch is on, both on key down and on key up.
		if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)
				&& GlobalVar.volumeSwitch) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Search key up is always consumed.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		} else if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)
				&& GlobalVar.volumeSwitch) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Same whole-number formatting as the adapter: 12.0 gives "12".
	 */
	private String formatNumber(float f){
		if(f % 1F > 0)
			return String.valueOf(f);
		else
			return String.valueOf((int)f);
	}
	@Override
	public void onClick(View v) {
		// Toggled first, so selected reports whether this row ended up chosen; clicking the chosen
		// row clears it, and setCoupon(false, ...) turns coupon pricing off.
		boolean selected = toggleCouponSelection(v);
		int index = (Integer)v.getTag();
		selectedCoupon = coupons.get(index);
		adapter.setCoupon(selected, selectedCoupon);

		// The price button is refreshed only in single-fee mode.
		selectedFee = feeList.getFeeList().get(0);
		if(feeList.getFeeList().size() == 1 && selectedFee != null){
			updatePriceText(selectedFee, selectedCoupon, selected);
		}
	}
	/**
	 * Clears every row except the clicked one, which flips; returns true only when the clicked row
	 * became selected. Clearing it re-enables the auto-pay row.
	 */
	private boolean toggleCouponSelection(View view){
		if(view == null)
			return false;
		boolean hasSelected = false;
		for(View tempView:couponViews){
			if(tempView == view){
				ImageView couponChecked = (ImageView)(view.findViewById(R.id.couponsChecked));
				if(couponChecked.isSelected()){//from selected to unselected
					couponChecked.setImageDrawable(couponChecked.getResources().getDrawable(R.drawable.mb_uncheck2));
					couponChecked.setSelected(false);
					autoMsgView.setTextColor(autoMsgView.getResources().getColor(R.color._FF119FF1));
					autoCheckView.setVisibility(View.VISIBLE);
					contentView.findViewById(R.id.fee_auto_lay).setEnabled(true);
				}else{//from unselected to selected
					couponChecked.setImageDrawable(couponChecked.getResources().getDrawable(R.drawable.mb_ischeck2));
					couponChecked.setSelected(true);
					autoMsgView.setTextColor(autoMsgView.getResources().getColor(R.color._ff999999));
					autoCheckView.setVisibility(View.GONE);
					contentView.findViewById(R.id.fee_auto_lay).setEnabled(false);
					hasSelected = true;
				}
			}else{
				ImageView couponChecked = (ImageView)(tempView.findViewById(R.id.couponsChecked));
				couponChecked.setImageDrawable(couponChecked.getResources().getDrawable(R.drawable.mb_uncheck2));
				couponChecked.setSelected(false);
			}
		}
		return hasSelected;
	}

	public void updatePriceText(FeeInfo info, DCCouponsPurchase coupon, boolean couponEnabled){
		if(null == info) return;
		try {
			// Works on a clone, so the fee list entry keeps its values across coupon changes.
			FeeInfo temp = (FeeInfo)info.clone();
			if(couponEnabled){
				if(coupon == null)
					return;
				String couponType = coupon.getType();
				// A par coupon keeps the original price, giving text such as "VIP 50 /50" followed
				// by the coupon unit.
				if(couponType.equals("PAR")){//PAR calculation
					temp.setPrice(info.getOriginalPrice());
					temp.setDiscountRate(info.getDiscountRate());
					temp.setPriceText(temp.getMessage()+" "+
							formatNumber(temp.getPrice()) + " /" +formatNumber(temp.getOriginalPrice()) + getContext().getString(R.string.coupons_par_text));
					priceView.setText(buildStrikeText(temp));
				}else if(couponType.equals("DISCOUNT")){//DISCOUNT calculation
					int discount = coupon.getDiscount();
					// A zero discount leaves the previous text in place.
					if(0 == discount){
						return;
					}
					float price = temp.getPrice();
					// Here the stored rate is the whole percentage (80), while the adapter stores
					// the fraction (0.8). Price 50 with discount 80 gives 40 and the text "VIP
					// 40/50" plus the unit.
					float rea = discount;
					temp.setPrice(price * (rea / 100));
					temp.setDiscountRate(rea);
					temp.setPriceText(temp.getMessage()+" "+
							formatNumber(temp.getPrice()) + "/" +formatNumber(temp.getOriginalPrice()) + getContext().getString(R.string.guli));
					priceView.setText(buildStrikeText(temp));
				}
			}else{
				// Without an active coupon the button shows the message and the original price,
				// with nothing struck.
				priceView.setText(info.getMessage() + formatNumber(info.getOriginalPrice()) + " " + context.getResources().getString(R.string.guli));
			}
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Marks from the first space up to the first slash: in "VIP 40/50" the space is at 3 and the
	 * slash at 6, so " 40" is colored and struck.
	 */
	public SpannableString buildStrikeText(FeeInfo info){
		SpannableString span = new SpannableString(info.getPriceText());
		ForegroundColorSpan cSpan = new ForegroundColorSpan(getContext().getResources().getColor(R.color._FFFF5953));
		span.setSpan(cSpan, info.getPriceText().indexOf(" "), info.getPriceText().indexOf("/"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
		span.setSpan(strikethroughSpan, info.getPriceText().indexOf(" "), info.getPriceText().indexOf("/"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}
}
