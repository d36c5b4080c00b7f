/*
 * Shows a full-width bottom sheet with two share targets. Builder packs url, title, detail and
 * imageId into the fragment's arguments under the keys "url", "title", "detail" and "imgId".
 * onCreateDialog reads those values back into fields. onClick passes them to ShareHelper.share,
 * with a first argument of 1 or 0 depending on which target was tapped.
 */
package jb.activity.mbook.ui.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import jb.activity.mbook.R;
import jb.activity.mbook.utils.share.ShareHelper;

public class ShareDialog extends DialogFragment implements View.OnClickListener {
	
	private String url;
	private String title;
	private String detail;
	private String imageId;
	
	
	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.dialog_tran);
		// The window feature has to be requested before setContentView.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// With no arguments the four fields stay null, and they are passed to ShareHelper as null.
		if (getArguments() != null) {
			url = getArguments().getString("url");
			title = getArguments().getString("title");
			detail = getArguments().getString("detail");
			// The key "imgId" must match the one written by Builder.build.
			imageId = getArguments().getString("imgId");
		}
		
		dialog.setContentView(R.layout.mvp_layout_dialog_share);
		dialog.findViewById(R.id.ll_share_wetchat).setOnClickListener(this);
		dialog.findViewById(R.id.ll_share_wetchat_f).setOnClickListener(this);
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		// Bottom gravity together with MATCH_PARENT width makes the dialog a full-width sheet.
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.dialogWindowAnim); // 添加动画
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 设置宽度充满全屏
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 设置高度为内容适合高度
		return dialog;
	}
	
	@Override
	public void onClick(View view) {
		// Clicks from any other view id do nothing.
		switch (view.getId()) {
			case R.id.ll_share_wetchat:
				ShareHelper.share(1, getActivity(), url, title, detail, imageId);
				break;
			case R.id.ll_share_wetchat_f:
				ShareHelper.share(0, getActivity(), url, title, detail, imageId);
				break;
		}
	}
	
	public static class Builder {
		private String url;
		private String title;
		private String detail;
		private String imageId;
		
		public Builder setUrl(String url) {
			this.url = url;
			return this;
		}
		
		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}
		
		public Builder setDetail(String detail) {
			this.detail = detail;
			return this;
		}
		
		public Builder setImageId(String imageId) {
			this.imageId = imageId;
			return this;
		}
		
		/**
		 * The values travel in the arguments Bundle rather than constructor fields, so they
		 * survive when the framework recreates the fragment.
		 */
		public ShareDialog build() {
			ShareDialog shareDialog = new ShareDialog();
			Bundle bundle = new Bundle();
			bundle.putString("url", url);
			bundle.putString("title", title);
			bundle.putString("detail", detail);
			bundle.putString("imgId", imageId);
			shareDialog.setArguments(bundle);
			return shareDialog;
		}
		
	}
}
