/*
 * Feeds a list of FeeInfo price options into a list widget. setData stores the list, getCount and
 * getItem read it, and getView inflates or reuses one row per entry, keeping a ViewHolder in the
 * view's tag. Each row shows a discount label, a message, a struck-through original price and the
 * current price, with numbers cut to whole values by formatWholeNumber.
 */
package com.obvino.feeList;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvino.protocol.data.FeeInfo;

import java.util.List;

import jb.activity.mbook.R;

public class FeeInfoAdapter extends BaseAdapter
{
	private Context context;
	private List<FeeInfo> feeInfos = null;
	
	public FeeInfoAdapter(Context context)
	{
		this.context = context;
	}
	
	public void setData(List<FeeInfo> feeInfos)
	{
		// A null list is ignored and the previous one is kept. Only the reference is stored, and
		// nothing here asks the list to redraw.
		if(feeInfos != null && feeInfos.size() >= 0)
		{
			this.feeInfos = feeInfos;
		}
	}

	@Override
	public int getCount()
	{
		return feeInfos == null ? 0 : feeInfos.size();
	}

	@Override
	public Object getItem(int position)
	{
		return feeInfos == null ? null : feeInfos.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder;
		if (convertView == null)
		{
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_purchase_item, null);
			viewHolder.discountLabel = (ConciseLabelLayout) convertView.findViewById(R.id.cll_purchase_item);
			viewHolder.firstText = (TextView) convertView.findViewById(R.id.tv_purchase_item_fir);
			viewHolder.secondText = (TextView) convertView.findViewById(R.id.tv_purchase_item_sec);
			// The strike-through flag is set once at inflation and stays on the recycled view, so
			// every row's original price is drawn crossed out.
			viewHolder.secondText.getPaint().setFlags(viewHolder.secondText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			viewHolder.thirdText = (TextView) convertView.findViewById(R.id.tv_purchase_item_thi);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// feeInfos is non-null here because getCount returns 0 without a list, so no rows are
		// requested then.
		FeeInfo currentItem = feeInfos.get(position);
		// The rate is scaled by ten before formatting: a rate of 0.85 becomes 8.5 and is shown as
		// "8" followed by the R.string.zhe text.
		viewHolder.discountLabel.setRatio(2.2f).setLabelText(formatWholeNumber(currentItem.getDiscountRate() * 10) + context.getResources().getString(R.string.zhe))
				.setLabelTextSize(context.getResources().getDimension(R.dimen.sp_10)).setLabelTextColor(Color.parseColor("#ffffff")).setLabelColor(Color.parseColor("#68A2FD"))
				.setStrokeWidth(context.getResources().getDimension(R.dimen.dp_1)).setCornerRadius(context.getResources().getDimension(R.dimen.dp_6))
				.setFillColor(Color.parseColor("#F8F7F2")).setStrokeColor(Color.parseColor("#808080")).setHighlightColor(Color.parseColor("#68A2FD"));
		// The label is drawn only when getDiscountFlag() is 1.
		viewHolder.discountLabel.showLabel(currentItem.getDiscountFlag() == 1);
		viewHolder.firstText.setText(currentItem.getMessage());
		viewHolder.secondText.setText(formatWholeNumber(currentItem.getOriginalPrice()) + context.getResources().getString(R.string.guli));
		viewHolder.thirdText.setText(formatWholeNumber(currentItem.getPrice()) + context.getResources().getString(R.string.guli));
		
		return convertView;
	}

	class ViewHolder
	{
		ConciseLabelLayout discountLabel;
		TextView firstText;
		TextView secondText;
		TextView thirdText;
	}
	
	/**
	 * Both branches cast to int, dropping any fraction toward zero: 12.0 gives "12" and 8.5 gives
	 * "8".
	 */
	private String formatWholeNumber(float wholeNum)
	{
		if ((wholeNum % 1) > 0)
		{
			return String.valueOf((int) wholeNum);
		}
		else
		{
			return String.valueOf((int) wholeNum);
		}
	}
	

}
