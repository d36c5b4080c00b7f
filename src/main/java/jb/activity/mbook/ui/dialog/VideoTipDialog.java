/*
 * Shows a centred tip before a video is requested. The constructor only inflates the layout and
 * finds the views. showTip then reads the daily total and used counts from FloatVideoModel, fills
 * in the highlighted tip and the remaining count, and attaches every click listener. The action
 * view dismisses the dialog and calls requestData with the given type and bid. The check area
 * toggles the model's remember flag.
 */
package jb.activity.mbook.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.jb.reader.ReadController;

import jb.activity.mbook.R;
import jb.activity.mbook.dao.FloatVideoModel;

public class VideoTipDialog extends Dialog {
	Context context;
	
	TextView tipText;
	TextView clickView, vipCountView;
	View closeView, checkView;
	ImageView checkedView;
	FloatVideoModel model;
	
	public VideoTipDialog(Context context) {
		this(context, 0);
	}
	
	public VideoTipDialog(Context context, int themeResId) {
		super(context, R.style.dialog_tran);
		this.context = context;
		setCanceledOnTouchOutside(true);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mvp_layout_dialog_video_1);
		Window window = getWindow();
		window.setGravity(Gravity.CENTER);
		tipText = (TextView) findViewById(R.id.tv_video_tip);
		vipCountView = (TextView) findViewById(R.id.tv_vip_left_count);
		clickView = (TextView) findViewById(R.id.tv_video_click);
		checkView = findViewById(R.id.rl_video_check);
		checkedView = (ImageView) findViewById(R.id.iv_video_checked);
		closeView = findViewById(R.id.fl_video_click_close);
	}
	
	/**
	 * The constructor attaches no listeners, so showTip has to be called before the buttons
	 * respond.
	 */
	public void showTip(String type, String bid, ReadController controller) {
		model = FloatVideoModel.get(context);
		// With a daily total of 5 the key is "5次". The formatted tip must contain this exact text,
		// or indexOf returns -1 and setSpan throws.
		String key = model.getDayTotalTime() + "次";
		String tip = context.getString(R.string.video_tip_1, key);
		int position = tip.indexOf(key);
		SpannableStringBuilder builder = new SpannableStringBuilder();
		builder.append(tip);
		builder.setSpan(new ForegroundColorSpan(Color.parseColor("#fe3841")),
				position, position+key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tipText.setText(builder);
		// The remaining count is the total minus the used count, for example 5 − 2 = 3.
		vipCountView.setText(context.getString(R.string.video_tip_3, model.getDayTotalTime() - model.getDayUseTime()));
		
		checkView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is toggled first, then the check mark is shown or hidden from the
				// model's new value.
				model.remember(!model.isRememberTip());
				checkedView.setVisibility(model.isRememberTip() ? View.VISIBLE : View.INVISIBLE);
			}
		});
		
		clickView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the model requests data.
				VideoTipDialog.this.dismiss();
				model.requestData(type, bid);
			}
		});
		
		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VideoTipDialog.this.dismiss();
			}
		});
	}
	
}
