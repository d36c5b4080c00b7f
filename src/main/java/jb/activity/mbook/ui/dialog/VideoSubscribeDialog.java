/*
 * Shows a centred dialog that offers a subscription. Tapping the action text dismisses the dialog,
 * then calls toSubscribe on the FloatVideoModel obtained for the dialog's context. The close view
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

public class VideoSubscribeDialog extends Dialog {
	TextView clickView;
	
	View closeView;
	
	public VideoSubscribeDialog(Context context) {
		this(context, 0);
	}
	
	/**
	 * The theme argument is not used; the dialog always uses the dialog_tran style.
	 */
	public VideoSubscribeDialog(final Context context, int themeResId) {
		super(context, R.style.dialog_tran);
		setCanceledOnTouchOutside(true);
		// The window feature has to be requested before setContentView, which loads layout
		// video_2.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mvp_layout_dialog_video_2);
		Window window = getWindow();
		window.setGravity(Gravity.CENTER);
		clickView = (TextView) findViewById(R.id.tv_video_click);
		closeView = findViewById(R.id.fl_video_click_close);
		
		clickView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the model is asked to subscribe.
				VideoSubscribeDialog.this.dismiss();
				FloatVideoModel.get(context).toSubscribe();
			}
		});
		
		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VideoSubscribeDialog.this.dismiss();
			}
		});
	}
	
}
