/*
 * Backs the fee grid of the purchase dialog. It reads a DCFeeList from the dialog callback, leaves
 * the delivered entries in originalFees and works on clones in fees, so coupon pricing can be
 * applied and undone. The dialog passes the chosen coupon through setCoupon, which reprices the
 * clones (applyCouponType) and marks which ones the balance covers (updateAvailability); getView
 * then renders them. A click on a cell rebuilds the href parameters with buildFeeParams and hands
 * the resulting string to the callback's onResult. couponsEnabled, couponType and selectedCoupon
 * are the state that the pricing, text and parameter steps read.
 */
package com.obvino.feeList;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvino.protocol.control.dataControl.DCCouponsPurchase;
import com.obvino.protocol.control.dataControl.DCFeeList;
import com.obvino.protocol.data.FeeInfo;
import jb.activity.mbook.utils.log.Logger;
import com.obvino.util.UrlParams;
import com.obvino.view.dialog.DialogCallback;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;

public class FeeListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{

	//Fee list item view types
	private static final int CUSTOM_ITEM_VIEW_TYPE = -1;

	private DCFeeList feeList;
	private String feeParams;//fee item click net params
	private Context context;
	private Resources resources;
	private Dialog dialog;
	private DialogCallback controller;
	private boolean couponsEnabled = true;
	private String couponType;//PAR OR DISCOUNT
	/**
	 * Last coupon passed to setCoupon; its id is added to the purchase parameters only while
	 * couponsEnabled is true.
	 */
	private DCCouponsPurchase selectedCoupon;
	/**
	 * Entries as the fee list delivered them; the source for resetting prices and discount rates,
	 * and for view types.
	 */
	private ArrayList<FeeInfo> originalFees = new ArrayList<FeeInfo>();
	/**
	 * Clones of originalFees that pricing mutates; index i matches originalFees index i only while
	 * every clone succeeded.
	 */
	private List<FeeInfo> fees = new ArrayList<FeeInfo>();
	/**
	 * Auto-pay flag from the dialog's checkbox, 1 by default; sent as the auto parameter only when
	 * coupons are disabled.
	 */
	private byte autoPay = 1;
	private ArrayList<DCCouponsPurchase> coupons;

	public FeeListAdapter(Context context, Dialog dialog, DialogCallback controller){
		this.context = context;
		this.dialog = dialog;
		this.controller = controller;
		resources = context.getResources();
		// Without fee data the adapter stays empty: fees has no entries, so getCount returns 0.
		feeList = (DCFeeList)controller.lookup(FeeListDialog.DATA_KEY);
		if(feeList == null)
			return;
		this.feeParams = feeList.getHref();
		this.originalFees = (ArrayList)feeList.getFeeList();
		for(FeeInfo info:this.originalFees){
			try {
				// Cloned so coupon pricing changes copies only; an entry whose clone fails is
				// skipped, which leaves fees shorter than originalFees.
				this.fees.add((FeeInfo)info.clone());
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}
		coupons = feeList.getCouponsPurchases();
		// No coupon list means coupon pricing and parameters stay off unless setCoupon turns them
		// on.
		if(coupons == null)
			couponsEnabled = false;
	}

	@Override
	public int getCount() {
		return fees.size();
	}

	@Override
	public Object getItem(int position) {
		return fees.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Drops the decimal part for whole values: 12.0 gives "12", 12.5 gives "12.5".
	 */
	private String formatNumber(float f){
		if(f % 1F > 0)
			return String.valueOf(f);
		else
			return String.valueOf((int)f);
	}

	@Override
	public int getItemViewType(int position) {
		// The type comes from originalFees, so it follows the list as delivered even after
		// repricing.
		return originalFees.get(position).getFeeType();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int viewType = getItemViewType(position);
		if (viewType != CUSTOM_ITEM_VIEW_TYPE)
			return getFeeView(position, convertView, parent);
		else
			return getCustomView(position, convertView, parent);
	}

	public View getFeeView(int position, View convertView, ViewGroup parent){
        FeeItemHolder h;
        // Reuses a recycled cell only if it was built for a fee item; a cell tagged with a
        // CustomItemHolder forces a fresh inflate.
        if(convertView != null && convertView.getTag() instanceof FeeItemHolder){
            h = (FeeItemHolder) convertView.getTag();
        } else {
            h = new FeeItemHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.mb_fee_list_item, null);
            h.background = (LinearLayout) convertView.findViewById(R.id.fee_item_bg_lay);
            h.messageView = (TextView) convertView.findViewById(R.id.fee_item_msg_tv);
            h.priceView = (TextView) convertView.findViewById(R.id.fee_item_price_tv);
            h.couponsView = (TextView) convertView.findViewById(R.id.fee_item_coupons_tv);
            convertView.setTag(h);
        }
		final FeeInfo info = fees.get(position);
		// The coupons label is hidden for an undiscounted fee (rate 1.0).
		if(1.0f == info.getDiscountRate() || 1.0f == info.getDiscountRate()){
			h.couponsView.setVisibility(View.INVISIBLE);
		}else{
			h.couponsView.setVisibility(View.VISIBLE);
		}
		if(!info.isAvailable()) {
			// Unavailable fees get flat grey; available ones end with the selector drawable, which
			// replaces the white color set just before it.
			h.background.setBackgroundColor(resources.getColor(R.color._ffcccccc));
		}else{
			h.background.setBackgroundColor(resources.getColor(R.color.white));
			h.background.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_fee_dialog_item_selector));
		}
		h.messageView.setText(info.getMessage());
		// Rebuilds priceText on every bind, so it follows the current price and coupon type before
		// buildStrikeText reads it.
		decorateFeeText(info);
		// Exact float equality: an unchanged price shows one number with the coupon or plain unit
		// suffix, while a repriced entry shows "price/original" with the part before the slash
		// marked.
		if(info.getPrice() == info.getOriginalPrice()){
			if(couponsEnabled)//coupons enable
				h.priceView.setText(formatNumber(info.getOriginalPrice()) +resources.getString(R.string.coupons_par_text));
			else //coupons forbid use
				h.priceView.setText(formatNumber(info.getOriginalPrice()) +resources.getString(R.string.guli));
		}else {
			h.priceView.setText(buildStrikeText(info));
		}
		// A rate of 0.8 shows as "8.0" followed by the label string.
		h.couponsView.setText(String.valueOf(info.getDiscountRate()*10) + resources.getString(R.string.feelistadapter_2));
		return convertView;
    }
	class FeeItemHolder{
		LinearLayout background;
		TextView messageView;
		TextView priceView;
		TextView couponsView;
	}

	//Customization module
	class CustomItemHolder{
		EditText countInput;
		ImageView leftButton;
		ImageView rightButton;
	}

	public View getCustomView(int position, View convertView, ViewGroup parent){
		CustomItemHolder h;
		if(convertView != null && convertView.getTag() instanceof CustomItemHolder){
			h = (CustomItemHolder) convertView.getTag();
		} else {
			// Custom cells only get their views looked up; the holder is cached on the tag for
			// reuse.
			h = new CustomItemHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_mb_fee_list_custom, null);
			h.countInput = (EditText) convertView.findViewById(R.id.et_count);
			h.leftButton = (ImageView) convertView.findViewById(R.id.iv_left);
			h.rightButton = (ImageView) convertView.findViewById(R.id.iv_right);
			convertView.setTag(h);
		}
		return convertView;
	}
	/**
	 * Colors and strikes the characters from index 0 up to the first "/" in priceText: "40/50"
	 * marks "40". It relies on the slash that decorateFeeText's formats contain.
	 */
	public SpannableString buildStrikeText(FeeInfo info){
		SpannableString span = new SpannableString(info.getPriceText());
		ForegroundColorSpan cSpan = new ForegroundColorSpan(resources.getColor(R.color._FFFF5953));
		span.setSpan(cSpan, 0, info.getPriceText().indexOf("/"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
		span.setSpan(strikethroughSpan, 0, info.getPriceText().indexOf("/"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}
	/**
	 * Fee Item click net params and buy
	 * @param parent The AdapterView where the click happened.
	 * @param view The view within the AdapterView that was clicked (this
	 *            will be a view provided by the adapter)
	 * @param position The position of the view in the adapter.
	 * @param id The row id of the item that was clicked.
	 */

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Coupons and auto-pay exclude each other: with a coupon active auto is 0, otherwise it is
		// the checkbox value.
		byte auto = couponsEnabled ? 0 : autoPay;
		final FeeInfo info = fees.get(position);
		// Entries with status 0 ignore clicks; availability is not checked here.
		if(info.getStatus() == 0)
			return;
		String coupFeeParams = buildFeeParams(info, info.getFeeParams());
		Logger.log("CouponsFee", coupFeeParams);
		String newParams = new String(feeParams);
		// The first parameter name in the href is the one whose value carries the fee details;
		// without one the click does nothing.
		List<String> patten = UrlParams.getParamNames(newParams);
		if(patten == null || patten.size() == 0)
			return;
		String regex = patten.get(0);
		if(regex == null || regex.length() == 0)
			return;
		// The fee-details parameter is removed here and set again further down with the value
		// rebuilt by buildFeeParams.
		newParams = UrlParams.removeParam(newParams, regex);
		newParams = UrlParams.setParam(newParams, "funid", Integer.valueOf(4010));
		newParams = UrlParams.setParam(newParams, "auto", Byte.valueOf(auto));
		newParams = UrlParams.setParam(newParams, regex, coupFeeParams);
		newParams = UrlParams.setParam(newParams, "pver", "5");
		newParams = UrlParams.setParam(newParams, "iprt", Integer.valueOf(0));
		newParams = UrlParams.setParam(newParams, "isuser", Integer.valueOf(1));
		newParams = UrlParams.setParam(newParams, "orderid", info.getOrderId());
		newParams = UrlParams.setParam(newParams, "buycount", Integer.valueOf(info.getBuyCount()));
		// Money is the original price cut to an int (49.9 gives 49), even while a discount is
		// active.
		newParams = UrlParams.setParam(newParams, "money", String.valueOf((int)info.getOriginalPrice()));
		if(couponsEnabled && selectedCoupon != null){
			newParams = UrlParams.setParam(newParams, "couponsId", Integer.valueOf(selectedCoupon.getCouponsId()));
		}
		// The finished parameter string goes back to the dialog's callback together with the
		// dialog.
		controller.onResult(dialog, 0, 0, newParams);
	}

	public void setAutoPay(byte autoPay){
		this.autoPay = autoPay;
	}
	/**
	 * Entry point for the dialog's coupon choice; coupon must not be null, because its type is
	 * read at once. couponType is stored first so the text formatting inside applyCouponType uses
	 * the new type.
	 */
	public void setCoupon(boolean couponEnabled, DCCouponsPurchase coupon){
		couponsEnabled = couponEnabled;
		couponType = coupon.getType();
		selectedCoupon = coupon;
		applyCouponType(coupon);
		updateAvailability(coupon);
	}
	/**
	 * For PAR, restores the original prices and rates, so the shown price stays the full price;
	 * for DISCOUNT, scales every clone. Does nothing when the fee list had no coupons.
	 */
	public void applyCouponType(DCCouponsPurchase coupon){
		if(coupons == null)
			return;
		String couponType = coupon.getType();
		if(couponType.equals("PAR")){
			// The index-by-index reset needs fees to line up with originalFees; after a failed
			// clone fees is shorter and the reset is skipped.
			if(fees.size() >= originalFees.size()){
				for(int i = 0;i < fees.size();i++){
					fees.get(i).setPrice(originalFees.get(i).getOriginalPrice());
					fees.get(i).setDiscountRate(originalFees.get(i).getDiscountRate());
					decorateFeeText(fees.get(i));
				}
			}
		}else if(couponType.equals("DISCOUNT")){
			applyDiscount(coupon.getDiscount(), fees);
		}
		// Redraw; getFeeView recomputes priceText from the new prices.
		this.notifyDataSetChanged();
	}
	public void decorateFeeText(FeeInfo info){
		// Only an active PAR coupon uses the coupon unit suffix; every other state uses the plain
		// unit string.
		if(couponsEnabled && couponType != null && couponType.equals("PAR")){//coupons enable
			info.setPriceText(formatNumber(info.getPrice())+"/" +formatNumber(info.getOriginalPrice())+resources.getString(R.string.coupons_par_text));
		}else{
			info.setPriceText(formatNumber(info.getPrice()) + "/" +formatNumber(info.getOriginalPrice()) +resources.getString(R.string.guli));
		}
	}
	/**
	 * discount is a percentage: 80 turns an original price of 50 into 40 and stores rate 0.8, and
	 * 100 leaves the list as it is. With coupons off the entries are reset from originalFees
	 * instead, under the same alignment rule as applyCouponType.
	 */
	public void applyDiscount(int discount, List<FeeInfo> list){
		if(100 == discount){
			return;
		}
		if(couponsEnabled){//coupons enable
			for(FeeInfo info:list){
				float price = info.getOriginalPrice();
				float rea = (float)discount/100;
				info.setPrice(price * rea);
				info.setDiscountRate(rea);
			}
		}else{//coupons disable
			if(list.size() >= originalFees.size()){
				for(int i = 0;i < list.size();i++){
					list.get(i).setPrice(originalFees.get(i).getOriginalPrice());
					list.get(i).setDiscountRate(originalFees.get(i).getDiscountRate());
				}
			}
		}
	}
	public void updateAvailability(DCCouponsPurchase coupon){
		if(null == coupon){
			return;
		}
		String couponType = coupon.getType();
		if(couponType.equals("PAR")){
			for(FeeInfo info:fees){
				if(!couponsEnabled){
					info.setAvailable(true);
					continue;
				}
				// A par coupon covers a fee only if its balance reaches the fee's whole original
				// price: balance 30 against price 49.9 compares 30 < 49, so the fee becomes
				// unavailable.
				if(coupon.getBalance() < (int)info.getOriginalPrice()){
					info.setAvailable(false);
				}else{
					info.setAvailable(true);
				}
			}
		}else if(couponType.equals("DISCOUNT")){
			for(FeeInfo info:fees){
				if(!couponsEnabled){
					info.setAvailable(true);

					continue;
				}
				// A discount coupon is judged against the account balance, which must be a numeric
				// string here for Integer.valueOf to parse it.
				if(Integer.valueOf(feeList.getBalance()) < (int)info.getOriginalPrice()){
					info.setAvailable(false);
				}else{
					info.setAvailable(true);
				}
			}
		}
		this.notifyDataSetChanged();
	}
	/**
	 * Returns itemFeeParams unchanged when it is empty or coupons are off. Otherwise the value is
	 * comma-separated groups of underscore-separated fields: the first group's second field
	 * becomes the int original price, and with a DISCOUNT coupon the last group's second field
	 * becomes the discount rate. For example "a_30_x,b_1.0" with price 30 and rate 0.8 gives
	 * "a_30_x,b_0.8". Each group touched needs at least two fields.
	 */
	public String buildFeeParams(FeeInfo info, String itemFeeParams){
		if(info == null || TextUtils.isEmpty(itemFeeParams))
			return itemFeeParams;
		if(!couponsEnabled)
			return itemFeeParams;
		StringBuffer temp = new StringBuffer();//Fee params string
		if(couponsEnabled){
			String[] paramList = itemFeeParams.split(",");
			String[] desc = paramList[0].split("_");//Normal fee details
			desc[1] = String.valueOf((int)info.getOriginalPrice());
			temp.delete(0, temp.length());
			for(int i = 0;i < desc.length; i++){
				temp.append(desc[i]);
				if(i < desc.length - 1){
					temp.append("_");
				}
			}
			paramList[0] = temp.toString();
			// couponType stays null until setCoupon runs, and then no discount is written. With a
			// single group, the discount overwrites the price just written.
			if("DISCOUNT".equals(couponType)){
				desc = paramList[paramList.length - 1].split("_");//Preferential fee details
				desc[1] = String.valueOf(info.getDiscountRate());
				temp.delete(0, temp.length());
				for(int i = 0;i < desc.length; i++){
					temp.append(desc[i]);
					if(i < desc.length - 1){
						temp.append("_");
					}
				}
				paramList[paramList.length - 1] = temp.toString();
			}
			temp.delete(0, temp.length());
			for(int i = 0;i < paramList.length;i++){
				temp.append(paramList[i]);
				if(i < paramList.length - 1){
					temp.append(",");
				}
			}
		}
		Logger.log("Fee", temp.toString());
		return temp.toString();
	}
}
