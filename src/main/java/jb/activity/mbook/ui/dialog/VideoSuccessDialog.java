/*
 * Shows a centred, title-less success dialog from a fixed layout, with a scale window animation
 * and no buttons wired here, so it closes only through touches outside or the back key.
 */
package jb.activity.mbook.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;

import jb.activity.mbook.R;

public class VideoSuccessDialog extends Dialog {
	
	public VideoSuccessDialog(Context context) {
		super(context, R.style.dialog_tran);
		setCanceledOnTouchOutside(true);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mvp_layout_video_success);
		
		
		Window window = getWindow();
		window.setGravity(Gravity.CENTER);
		window.setWindowAnimations(R.style.dialogWindowAnimScale);
	}
}
