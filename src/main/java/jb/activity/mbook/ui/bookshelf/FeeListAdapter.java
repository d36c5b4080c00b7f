/*
 * Builds the list of chapter-purchase options for a book from a DCFeeList and turns the chosen
 * option into an order request. Two lists run side by side by index. sourceFees keeps the prices
 * as received, and displayFees holds the FeeInfo.clone copies that coupon pricing rewrites and the
 * rows show. When more than one chapter may be bought, a last entry of fee type -1 becomes an
 * editable count row, and getView picks the row layout from that type. Row touches, item clicks
 * and the count buttons move selectedPosition and report to FeeListListener. setCouponsPurchase
 * reprices and rechecks availability, and submitPurchase builds the order URL and body fields from
 * the selected entry.
 */
package jb.activity.mbook.ui.bookshelf;

import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.utils.log.Logger;

/**
 * 购买章节 计费列表的 adapter
 */
public class FeeListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    private Context context;
    /**
     * Entries as received plus the type -1 placeholder; applyCoupons and applyDiscount copy price
     * and rate back from here by index to undo coupon pricing.
     */
    private ArrayList<FeeInfo> sourceFees = new ArrayList<FeeInfo>();
    /**
     * Entries the rows draw and purchases read; same length and order as sourceFees.
     */
    private List<FeeInfo> displayFees = new ArrayList<FeeInfo>();
    /**
     * Order URL template; the name of its first parameter is the body field that submitPurchase
     * fills with the fee parameters.
     */
    private String feeListData;
    /**
     * Sent as the "auto" URL parameter; onItemClick and submitPurchase set it to 0 whenever
     * coupons are in use.
     */
    private byte autoFlag = 1;
    private boolean useCoupons = false;
    /**
     * Index of the chosen row, -1 for none; the last index means the custom count row.
     */
    private int selectedPosition = -1;
    private FeeListListener listener;
    private Resources resources;
    private String couponType;
    private DCCouponsPurchase couponsPurchase;
    private DCFeeList feeList;
    private ArrayList<DCCouponsPurchase> couponsList;

    /**
     * Upper bound the count field is clamped to while typing.
     */
    private int maxCount = 0;
    /**
     * False until the custom row is activated by a touch or a count button; onItemClick on another
     * row clears it again.
     */
    private boolean inputFocused = false;

    /***
     * 初始化 计费列表数据
     */
    public FeeListAdapter(Context context, FeeListListener listener, DCFeeList data) {
        this.context = context;
        this.listener = listener;
        resources = context.getResources();
        feeList = data;
        // With no data both lists stay empty, so getCount returns 0 and feeListData stays null.
        if (feeList == null)
            return;
        // Example: a max of 50 chapters with 3 listed fees gives 4 rows, the last of type -1.
        maxCount = feeList.getMaxChapters();
        feeListData = feeList.getHref();
        sourceFees = (ArrayList<FeeInfo>) feeList.getFeeList();
        //如果 支持多章 购买  而且 可购买的 章节数 量大于0
        if (maxCount > 1 && sourceFees.size() >= 1) {
            //添加 自定义 章节 数量 占位符  类型 为 -1
            sourceFees.add(new FeeInfo(-1));
        }
        // Each display entry comes from clone(); an entry whose clone fails is left out of
        // displayFees.
        for (FeeInfo feeInfo : sourceFees) {
            try {
                displayFees.add((FeeInfo) feeInfo.clone());
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        // couponsList only gates applyCoupons; useCoupons stays false until setCouponsPurchase
        // changes it.
        couponsList = feeList.getCouponsPurchases();
        if (couponsList == null) {
            useCoupons = false;
        }
    }

    /***
     * 将 选中的 章节信息 合并到 自定义数量项
     *
     * @param feeInfo 选中的 章节信息
     * @return 合并后的 显示数据
     */
    public FeeInfo mergeFeeInfo(FeeInfo feeInfo) {
        // Without two non-empty lists the argument comes back unchanged; otherwise the result is
        // the last display entry.
        FeeInfo resultFeeInfo = feeInfo;
        if (sourceFees != null && displayFees != null && displayFees.size() >= 1 && sourceFees.size() >= 1) {
            // Setting the caller's entry to -1 first means the copies built below keep the
            // placeholder type, so the last row still renders as the count input.
            feeInfo.setFeeType(-1);
            //原始 数据 最后一个 章节数 为 输入 框 占位符
            FeeInfo sourceInputFee = sourceFees.get(sourceFees.size() - 1);
            //显示数据
            FeeInfo displayInputFee = displayFees.get(displayFees.size() - 1);
            //已输入的 购买章节数量
            int couponNumber = displayInputFee.getBuyCount();
            //合并
            if (sourceInputFee.getFeeType() == -1) {
                // Example: merging a fee priced 30 while 12 is typed leaves both last entries at
                // price 30, buy count 12, type -1. The order id is not among the copied fields.
                FeeInfo feeInfo2 = new FeeInfo();
                feeInfo2.setFeeType(feeInfo.getFeeType());
                feeInfo2.setMessage(feeInfo.getMessage());
                feeInfo2.setFeeCode(feeInfo.getFeeCode());
                feeInfo2.setDiscountRate(feeInfo.getDiscountRate());
                feeInfo2.setStatus(feeInfo.getStatus());
                feeInfo2.setDetail(feeInfo.getDetail());
                feeInfo2.setPrice(feeInfo.getPrice());
                feeInfo2.setOriginalPrice(feeInfo.getOriginalPrice());
                feeInfo2.setPriceText(feeInfo.getPriceText());
                feeInfo2.setFeeParams(feeInfo.getFeeParams());
                feeInfo2.setBuyStat(feeInfo.getBuyStat());
                feeInfo2.setBuyCount(couponNumber);
                sourceFees.set(sourceFees.size() - 1, feeInfo2);
            }
            if (displayInputFee.getFeeType() == -1) {
                displayInputFee.setFeeType(feeInfo.getFeeType());
                displayInputFee.setMessage(feeInfo.getMessage());
                displayInputFee.setFeeCode(feeInfo.getFeeCode());
                displayInputFee.setDiscountRate(feeInfo.getDiscountRate());
                displayInputFee.setStatus(feeInfo.getStatus());
                displayInputFee.setDetail(feeInfo.getDetail());
                displayInputFee.setPrice(feeInfo.getPrice());
                displayInputFee.setOriginalPrice(feeInfo.getOriginalPrice());
                displayInputFee.setPriceText(feeInfo.getPriceText());
                displayInputFee.setFeeParams(feeInfo.getFeeParams());
                displayInputFee.setBuyStat(feeInfo.getBuyStat());
                displayInputFee.setBuyCount(couponNumber);
                displayFees.set(sourceFees.size() - 1, displayInputFee);
            }
            resultFeeInfo = displayInputFee;
        }

        return resultFeeInfo;
    }

    /**
     * Callbacks to the hosting screen: selection, order submission with URL and body fields,
     * repricing from coupons, and short hints.
     */
    public interface FeeListListener {
        void onFeeSelected(FeeInfo fee);

        void onPurchase(String url, String[] orderNames, String[] orderValues);

        void onFeeChanged(FeeInfo fee);

        void showMessage(String hint);

    }

    @Override
    public int getCount() {
        return displayFees.size();
    }

    @Override
    public Object getItem(int position) {
        return displayFees.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /***
     * 将 数值 取整 显示
     *
     * @param f 数值
     * @return 取整后的 字符串
     */
    private String formatNumber(float f) {
        // Both branches truncate toward zero: 24.6 gives "24", 30.0 gives "30".
        if (f % 1 > 0) {
            return String.valueOf((int) f);
        } else {
            return String.valueOf((int) f);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from sourceFees at the same index; only -1 selects the input layout.
        return sourceFees.get(position).getFeeType();
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        int type = getItemViewType(position);
        if (type != -1) {
            contentView = getNormalFeeView(position, contentView, parent);
        } else {
            contentView = getInputFeeView(position, contentView, parent);
        }
        return contentView;
    }

    /**
     * Builds a fixed-price row: border for selection, enabled state from status, and the price
     * text or struck price.
     */
    public View getNormalFeeView(int position, View convertView, ViewGroup parent) {
        FeeItemHolder holder = null;
        // A recycled view whose tag is not this holder type (for example the count row) is
        // inflated again rather than reused.
        if (convertView == null || !(convertView.getTag() instanceof FeeItemHolder)) {
            holder = new FeeItemHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_recharge_fee, null);
            holder.background = (LinearLayout) convertView.findViewById(R.id.fee_item_bg_lay);
            holder.message = (TextView) convertView.findViewById(R.id.fee_item_msg_tv);
            holder.price = (TextView) convertView.findViewById(R.id.fee_item_price_tv);
            holder.discount = (TextView) convertView.findViewById(R.id.fee_item_coupons_tv);
            convertView.setTag(holder);
        } else {
            holder = (FeeItemHolder) convertView.getTag();
        }

        FeeInfo info = displayFees.get(position);
        // A rate of exactly 1.0 means no discount, so the badge is hidden.
        if (1.0f == info.getDiscountRate() || 1.0f == info.getDiscountRate()) {
            holder.discount.setVisibility(View.GONE);
        } else {
            holder.discount.setVisibility(View.VISIBLE);
        }

        if (selectedPosition < 0 || selectedPosition != position) {
            holder.background.setBackgroundResource(R.drawable.selector_bg_white_border_gray_conner2);
        } else {
            holder.background.setBackgroundResource(R.drawable.bg_white_border_red_conner2);
        }
        // Status 0 disables the row; onItemClick also refuses to select such entries.
        if (info.getStatus() == 0) {
            holder.background.setEnabled(false);
        } else {
            holder.background.setEnabled(true);
        }
        holder.message.setText(info.getMessage());
        // Rebuilds priceText as "original/price" plus the unit before buildStrikePrice reads it.
        refreshFeeText(info);
        // Equal prices show one number with the coupon unit when coupons are on; otherwise the
        // original part is struck through.
        if (info.getOriginalPrice() == info.getPrice()) {
            if (useCoupons) {
                String p = formatNumber(info.getPrice()) + resources.getString(R.string.coupons_par_text);
                holder.price.setText(p);
            } else {
                String p = formatNumber(info.getPrice()) + resources.getString(R.string.guli);
                holder.price.setText(p);
            }
        } else {
            holder.price.setText(buildStrikePrice(info));
        }

        // The badge shows rate times ten, so 0.8 displays as "8.0" followed by the suffix string.
        holder.discount.setText("" + (info.getDiscountRate() * 10f) + resources.getString(R.string.feelistadapter_2));
        return convertView;
    }

    /**
     * Builds the custom count row; listeners are attached again on every bind because the fee
     * entries they capture depend on position.
     */
    public View getInputFeeView(int position, View convertView, ViewGroup parent) {
        final CustomFeeHolder holder;
        if (convertView == null || !(convertView.getTag() instanceof CustomFeeHolder)) {
            holder = new CustomFeeHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_mb_fee_list_custom, null);
            holder.countInput = (EditText) convertView.findViewById(R.id.et_count);
            holder.decrease = (ImageView) convertView.findViewById(R.id.iv_left);
            holder.increase = (ImageView) convertView.findViewById(R.id.iv_right);
            holder.background = convertView.findViewById(R.id.fee_item_bg_lay);
            holder.cursor = convertView.findViewById(R.id.view_cursor);
            convertView.setTag(holder);
        } else {
            holder = (CustomFeeHolder) convertView.getTag();
        }

        final FeeInfo fee = displayFees.get(position);
        final FeeInfo sourceFee = sourceFees.get(position);

        // The count row is always last, so selection is a compare with the last index.
        if (selectedPosition != getCount() - 1) {//未选中
            holder.background.setBackgroundResource(R.drawable.selector_bg_transparent_border__conner2);
        } else {
            holder.background.setBackgroundResource(R.drawable.bg_white_border_red_conner2);
        }
        // Dropping the previous watcher before restoring the text keeps the setText below from
        // firing onFeeSelected or rewriting buy counts; the new watcher is attached only after it.
        if (holder.watcher != null) {
            holder.countInput.removeTextChangedListener(holder.watcher);
        }
        // A count of 0 leaves the field's current text, which may come from a recycled view.
        if (fee.getBuyCount() > 0) {
            holder.countInput.setText(String.valueOf(fee.getBuyCount()));
        }
        // The cursor view is hidden while the EditText has focus.
        holder.countInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    holder.cursor.setVisibility(View.INVISIBLE);
                } else {
                    holder.cursor.setVisibility(View.VISIBLE);
                }
            }
        });
        holder.countInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The first ACTION_UP selects the row, refreshes the list, notifies the listener
                // and consumes the touch; later touches ask for focus and return false so the
                // EditText handles them. Other actions are consumed.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Logger.debug("OnTouchEvent ===>");
                    if (inputFocused) {
                        holder.countInput.requestFocusFromTouch();
                        return false;
                    } else {
                        holder.countInput.setCursorVisible(true);
                        inputFocused = true;
                        selectedPosition = getCount() - 1;
                        notifyDataSetChanged();
                        if (listener != null) {
                            listener.onFeeSelected(fee);
                        }
                    }
                }
                return true;
            }
        });

        holder.watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text stores nothing, but the listener is still told about the fee with its
                // previous count.
                String inputText = s.toString();
                int inputCount = 0;
                if (!TextUtils.isEmpty(inputText)) {
                    inputCount = Integer.valueOf(inputText);
                    // Example: "05" is rewritten to "5"; that setText re-enters this watcher,
                    // which then stores 5.
                    if (inputText.startsWith("0") && !inputText.equals("0")) {
                        String newStr = String.valueOf(inputCount);
                        holder.countInput.setText(newStr);
                        holder.countInput.setSelection(newStr.length());
                        return;
                    }
                    // Example: with maxCount 50, typing "73" puts back "50", shows a hint, and the
                    // nested pass stores 50.
                    if (inputCount > maxCount) {
                        String newStr = String.valueOf(maxCount);
                        holder.countInput.setText(String.valueOf(maxCount));
                        holder.countInput.setSelection(newStr.length());
                        if (listener != null) {
                            listener.showMessage("已到达最大购买章数");
                        }
                        return;
                    }

                    // The count goes into both lists so it survives mergeFeeInfo and reaches the
                    // "buycount" order parameter.
                    fee.setBuyCount(inputCount);
                    sourceFee.setBuyCount(inputCount);
                }
                if (listener != null) {
                    listener.onFeeSelected(fee);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        holder.countInput.addTextChangedListener(holder.watcher);

        // Steps down by 5 with a floor of 1: "12" becomes "7", "5" becomes "1" with a hint, and
        // empty becomes "0". The setText runs the watcher, which stores the value.
        holder.decrease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedPosition != getCount() - 1) {
                    selectedPosition = getCount() - 1;
                }
                inputFocused = true;
                String startCount = holder.countInput.getText().toString();
                int count = 0;
                if (!TextUtils.isEmpty(startCount)) {
                    count = Integer.parseInt(startCount);
                    if (count > 5) {
                        count = count - 5;
                    } else {
                        count = 1;
                        if (listener != null) {
                            listener.showMessage("最少购买一章");
                        }
                    }
                }
                holder.countInput.setText(String.valueOf(count));
                notifyDataSetChanged();
            }
        });

        // Steps up by 5, starting from 5 when empty: "12" becomes "17"; the watcher clamps
        // anything above maxCount.
        holder.increase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedPosition != getCount() - 1) {
                    selectedPosition = getCount() - 1;
                }
                inputFocused = true;
                String startCount = holder.countInput.getText().toString();
                int count = 5;
                if (!TextUtils.isEmpty(startCount)) {
                    count = Integer.parseInt(startCount) + 5;
                }
                holder.countInput.setText(String.valueOf(count));
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    /**
     * Colors and strikes the part before the first "/", the original price from refreshFeeText:
     * "30/24…" strikes "30". priceText must contain "/", which refreshFeeText provides.
     */
    public SpannableString buildStrikePrice(FeeInfo feeInfo) {
        SpannableString spannableString = new SpannableString(feeInfo.getPriceText());
        spannableString.setSpan(new ForegroundColorSpan(resources.getColor(R.color._FFFF5953)), 0, feeInfo.getPriceText().indexOf("/"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StrikethroughSpan(), 0, feeInfo.getPriceText().indexOf("/"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Reads the selected display entry and hands the listener a URL plus one body field holding
     * the adjusted fee parameters, and a second holding buyStat.
     */
    public void submitPurchase() {
        if (useCoupons)
            this.autoFlag = 0;

        // Nothing is sent without a selection; the user gets a hint instead.
        if (selectedPosition < 0) {
            if (listener != null) {
                listener.showMessage("请选择购买章节");
            }
            return;
        }
        FeeInfo feeInfo = displayFees.get(selectedPosition);
        String orderUrl = new String(feeListData);

        // The template must have at least one parameter, or the purchase silently stops.
        List<String> params = UrlParams.getParamNames(orderUrl);
        if (params == null || params.size() == 0)
            return;
        String busentity_body = params.get(0);
        if (busentity_body == null || busentity_body.length() == 0)
            return;

        String[] orderNames = {busentity_body, "buyStat"};


        String[] orderValues = new String[2];
        // With coupons the fee parameter string is rewritten to carry the coupon price; an empty
        // result is treated like no selection.
        String couponsFee = adjustFeeString(feeInfo, feeInfo.getFeeParams());
        Logger.log("CouponsFee", couponsFee);
        if (TextUtils.isEmpty(couponsFee)) {
            if (listener != null) {
                listener.showMessage("请选择购买章节");
            }
            return;
        }
        orderValues[0] = couponsFee;
        orderValues[1] = feeInfo.getBuyStat();
        // The body field is taken out of the URL because its value travels in orderValues; the
        // following parameters are fixed values except order id, count and money.
        orderUrl = UrlParams.removeParam(orderUrl, busentity_body);
        orderUrl = UrlParams.setParam(orderUrl, "funid", 4010);
        orderUrl = UrlParams.setParam(orderUrl, "auto", autoFlag);
        orderUrl = UrlParams.setParam(orderUrl, "pver", "5");
        orderUrl = UrlParams.setParam(orderUrl, "iprt", 0);
        orderUrl = UrlParams.setParam(orderUrl, "isuser", 1);
        orderUrl = UrlParams.setParam(orderUrl, "orderid", feeInfo.getOrderId());
        orderUrl = UrlParams.setParam(orderUrl, "buycount", feeInfo.getBuyCount());
        // Money is the truncated price: 24.6 is sent as "24".
        orderUrl = UrlParams.setParam(orderUrl, "money", formatNumber(feeInfo.getPrice()));
        // The coupon id is added only when coupons are on and a coupon purchase has been set.
        if (useCoupons) {
            if (couponsPurchase != null) {
                orderUrl = UrlParams.setParam(orderUrl, "couponsId", couponsPurchase.getCouponsId());
            }
        }

        if (listener != null) {
            listener.onPurchase(orderUrl, orderNames, orderValues);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicking the current row does nothing, so inputFocused is also kept.
        if (selectedPosition == position) {
            return;
        }
        // Clearing this makes the next touch on the count row go through its selecting path.
        inputFocused = false;
        Logger.debug("onItemClick===>" + position);

        if (useCoupons)
            autoFlag = 0;

        FeeInfo feeInfo = displayFees.get(position);
        // Status 0 rows cannot be selected, matching their disabled look.
        if (feeInfo.getStatus() == 0)//不能购买
            return;

        // Selection needs the same first URL parameter that submitPurchase requires.
        List<String> params = UrlParams.getParamNames(new String(feeListData));
        if (params == null || params.size() == 0)
            return;
        String busentity_body = params.get(0);
        if (busentity_body == null || busentity_body.length() == 0)
            return;

        selectedPosition = position;
        notifyDataSetChanged();
        if (listener != null) {
            listener.onFeeSelected(displayFees.get(position));
        }
    }

    /**
     * onItemClick and submitPurchase set this back to 0 whenever coupons are in use.
     */
    public void setAutoBuy(byte flag) {
        autoFlag = flag;
    }

    /**
     * couponsPurchase must be non-null because its type is read at once. Flags and type are stored
     * first, since the repricing and text building below read useCoupons and couponType.
     */
    public void setCouponsPurchase(boolean useCoupons, boolean toRefresh, DCCouponsPurchase couponsPurchase) {
        this.useCoupons = useCoupons;
        this.couponType = couponsPurchase.getType();
        this.couponsPurchase = couponsPurchase;
        applyCoupons(couponsPurchase);
        updateAvailability(toRefresh, couponsPurchase);
    }

    public void applyCoupons(DCCouponsPurchase couponsPurchase) {
        // Without coupon purchases in the fee list no prices change and no callback runs.
        if (couponsList == null)
            return;
        String couponType = couponsPurchase.getType();
        // PAR restores source price and rate on every display entry, then rebuilds the text so the
        // unit follows the coupon setting.
        if (couponType.equals("PAR")) {
            //折算劵需要 更新 显示
            //存在 原始 章节数据 受优惠券 影响
            if (displayFees.size() >= sourceFees.size()) {
                for (int i = 0; i < displayFees.size(); i++) {
                    displayFees.get(i).setPrice(sourceFees.get(i).getPrice());
                    displayFees.get(i).setDiscountRate(sourceFees.get(i).getDiscountRate());
                    refreshFeeText(displayFees.get(i));
                }
            }
        } else if (couponType.equals("DISCOUNT")) {
            applyDiscount(couponsPurchase.getDiscount(), displayFees);
        }

        // The selected entry is reported after repricing for every coupon type, including
        // unrecognized ones.
        if (listener != null && selectedPosition >= 0) {
            listener.onFeeChanged(displayFees.get(selectedPosition));
        }
    }

    public void refreshFeeText(FeeInfo fee) {
        String c_text;
        // Example: original 30 and price 24 give "30/24" plus the PAR coupon unit or the regular
        // unit.
        if (useCoupons && couponType != null && couponType.equals("PAR")) {
            c_text = formatNumber(fee.getOriginalPrice()) + "/" + formatNumber(fee.getPrice()) + resources.getString(R.string.coupons_par_text);
        } else {
            c_text = formatNumber(fee.getOriginalPrice()) + "/" + formatNumber(fee.getPrice()) + resources.getString(R.string.guli);
        }
        fee.setPriceText(c_text);
    }

    /***
     * 折扣劵或折算劵
     *
     * @param discount 折扣 百分比
     * @param fees 要更新的 章节数据
     */
    public void applyDiscount(int discount, List<FeeInfo> fees) {
        // 100 means no discount, so prices stay as they are, including any earlier discounted
        // values.
        if (100 == discount) {
            return;
        }
        // Example: original 30 and discount 80 give price 24.0 and rate 0.8. priceText is not
        // updated here; getNormalFeeView rebuilds it on the next bind.
        if (useCoupons) {
            for (FeeInfo item : fees) {
                float originalValue = item.getOriginalPrice();
                float discountValue = discount / 100f;
                item.setPrice(originalValue * discountValue);
                item.setDiscountRate(discountValue);
            }
        } else {
            // Without coupons, price and rate are restored from sourceFees by index.
            if (fees.size() >= sourceFees.size()) {
                for (int i = 0; i < fees.size(); i++) {
                    fees.get(i).setPrice(sourceFees.get(i).getPrice());
                    fees.get(i).setDiscountRate(sourceFees.get(i).getDiscountRate());
                }
            }
        }
    }

    /**
     * Marks each display entry as affordable or not; a null coupon purchase leaves the flags
     * unchanged.
     */
    public void updateAvailability(boolean toRefresh, DCCouponsPurchase couponsPurchase) {
        if (couponsPurchase == null) {
            return;
        }
        String couponType = couponsPurchase.getType();
        // PAR compares the coupon balance with the truncated price: balance 20 against 24.0 makes
        // the entry unavailable. Without coupons every entry is available.
        if (couponType.equals("PAR")) {
            for (FeeInfo fee : displayFees) {
                if (!useCoupons) {
                    fee.setAvailable(true);
                } else if (couponsPurchase.getBalance() < (int) fee.getPrice()) {
                    fee.setAvailable(false);
                } else {
                    fee.setAvailable(true);
                }
            }
        } else if (couponType.equals("DISCOUNT")) {
            // DISCOUNT compares the fee list's balance, converted with Integer.valueOf, against
            // the truncated price.
            for (FeeInfo fee : displayFees) {
                if (!useCoupons) {
                    fee.setAvailable(true);
                } else if (Integer.valueOf(feeList.getBalance()).intValue() < (int) fee.getPrice()) {
                    fee.setAvailable(false);
                } else {
                    fee.setAvailable(true);
                }
            }
        }

        // Passing false lets the caller redraw later.
        if (toRefresh) {
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the string unchanged when it is empty, the entry is null, or coupons are off.
     * Otherwise the second "_" field of the first "," segment becomes the truncated price, and for
     * DISCOUNT the second field of the last segment becomes the rate.
     */
    public String adjustFeeString(FeeInfo feeInfo, String fee) {
        if (feeInfo == null || TextUtils.isEmpty(fee)) {
            return fee;
        }
        if (!useCoupons) {
            return fee;
        }
        StringBuffer sb = new StringBuffer();
        if (useCoupons) {
            // Example: "A_30_x,B_1.0" with price 24, rate 0.8 and DISCOUNT becomes "A_24_x,B_0.8".
            // The first segment needs at least two "_" fields.
            String splitStr[] = fee.split(",");
            String elementsStr[] = splitStr[0].split("_");
            elementsStr[1] = String.valueOf((int) feeInfo.getPrice());
            sb.delete(0, sb.length());
            for (int i = 0; i < elementsStr.length; i++) {
                sb.append(elementsStr[i]);
                if (i < elementsStr.length - 1) {
                    sb.append("_");
                }
            }
            splitStr[0] = sb.toString();

            // couponType was set by setCouponsPurchase. With a single segment the first and last
            // are the same, so "A_30" becomes "A_24" and then "A_0.8".
            if (couponType.equals("DISCOUNT")) {
                elementsStr = splitStr[splitStr.length - 1].split("_");
                elementsStr[1] = String.valueOf(feeInfo.getDiscountRate());
                sb.delete(0, sb.length());
                for (int i = 0; i < elementsStr.length; i++) {
                    sb.append(elementsStr[i]);
                    if (i < elementsStr.length - 1) {
                        sb.append("_");
                    }
                }
                splitStr[splitStr.length - 1] = sb.toString();
            }

            sb.delete(0, sb.length());
            for (int i = 0; i < splitStr.length; i++) {
                sb.append(splitStr[i]);
                if (i < splitStr.length - 1) {
                    sb.append(",");
                }
            }
        }
        Logger.log("Fee", sb.toString());
        return sb.toString();
    }

    /**
     * Views of a fixed-price row, stored as the row's tag for reuse.
     */
    class FeeItemHolder {
        LinearLayout background;
        TextView message;
        TextView price;
        TextView discount; // 打折标志
    }

    /**
     * Views of the count row; the watcher is kept so the next bind can remove it before setting
     * text.
     */
    class CustomFeeHolder {
        View background;
        View cursor;
        EditText countInput;
        TextWatcher watcher;
        ImageView decrease;
        ImageView increase;
    }
}
