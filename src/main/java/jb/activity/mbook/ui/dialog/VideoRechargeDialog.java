/*
 * Shows a centred dialog that offers a recharge. Tapping the action text dismisses the dialog,
 * then calls toRecharge on the FloatVideoModel obtained for the dialog's context. The close view
 * only dismisses.
 */
package jb.activity.mbook.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import jb.activity.mbook.R;
import jb.activity.mbook.dao.FloatVideoModel;

public class VideoRechargeDialog extends Dialog {
	TextView clickView;
	View closeView;
	
	public VideoRechargeDialog(Context context) {
		this(context, 0);
	}
	
	/**
	 * The theme argument is not used; the dialog always uses the dialog_tran style.
	 */
	public VideoRechargeDialog(final Context context, int themeResId) {
		super(context, R.style.dialog_tran);
		setCanceledOnTouchOutside(true);
		// The window feature has to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mvp_layout_dialog_video_3);
		Window window = getWindow();
		window.setGravity(Gravity.CENTER);
		clickView = (TextView) findViewById(R.id.tv_video_click);
		closeView = findViewById(R.id.fl_video_click_close);
		
		clickView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the model is asked to recharge.
				VideoRechargeDialog.this.dismiss();
				FloatVideoModel.get(context).toRecharge();
			}
		});
		
		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VideoRechargeDialog.this.dismiss();
			}
		});
	}
	
}
