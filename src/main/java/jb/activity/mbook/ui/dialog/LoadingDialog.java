/*
 * Shows a centred loading indicator that uses a frame animation. initView inflates the layout and
 * loads the AnimationDrawable once, and the same instance is reused on every show. show sets the
 * animation as the image's background and starts it. dismiss clears the background and stops the
 * animation, so frames do not keep cycling while the dialog is hidden.
 */
package jb.activity.mbook.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import jb.activity.mbook.R;

public class LoadingDialog extends Dialog {
	private Context context;
	private ViewGroup rootView;
	private ImageView imageView;
	private AnimationDrawable animation;
	
	public LoadingDialog(@NonNull Context context) {
		super(context, R.style.dialog_tran);
		this.context = context;
		setCanceledOnTouchOutside(true);
		initView();
	}
	
	private void initView() {
		rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.mb_progressbar_layout_n, null);
		
		imageView = (ImageView) rootView.findViewById(R.id.iv);
		
		// The window feature has to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(rootView);
		
		Window window = getWindow();
		window.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams attr = window.getAttributes();
		attr.width = WindowManager.LayoutParams.WRAP_CONTENT;
		attr.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// The cast requires mb_loading_l to be a frame-animation drawable; any other drawable type
		// throws ClassCastException here.
		animation = (AnimationDrawable) context.getResources().getDrawable(R.drawable.mb_loading_l);
	}
	
	@Override
	public void show() {
		// The dialog is shown first, and the animation is attached and started afterwards.
		super.show();
		if (rootView == null) {
			return;
		}
		
		// The image is looked up again if the field was cleared, so the animation always has a
		// view to run on.
		if (imageView == null) {
			imageView = (ImageView) rootView.findViewById(R.id.iv);
		}
		imageView.setBackgroundDrawable(animation);
		animation.start();
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		if (imageView == null || animation == null) {
			return;
		}
		
		imageView.setBackgroundDrawable(null);
		animation.stop();
	}
}
