/*
 * Shows a bottom-anchored dialog with an animated progress image, four running counters (files,
 * epub, txt, umd) and a cancel button that callers reach through getCancelButton. The constructor
 * inflates the layout and starts the animation, and onCreate sets up the window, creates the
 * update Handler and attaches the view. setCounts stores new values and calls refreshCounts, which
 * queues one message; the handler then copies the stored fields into the text views on the thread
 * that ran onCreate. A setCounts call made before onCreate only stores the values, because the
 * handler is still null; the refreshCounts at the end of onCreate shows them.
 */
package jb.activity.mbook.business.bookimport.scan2;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import jb.activity.mbook.R;
import jb.activity.mbook.business.setting.skin.SkinResourceLoader;

public class ScanDialog extends AlertDialog {
	private long fileCount;
	private long epubCount;
	private long txtCount;
	private long umdCount;

	private View contentView;
	private ImageView progressImage;
	private TextView fileText;
	private TextView epubText;
	private TextView txtText;
	private TextView umdText;
	private Button cancelButton;

	private Handler updateHandler;

	@SuppressLint("InflateParams")
	public ScanDialog(Context context) {
		super(context);

		contentView = LayoutInflater.from(context).inflate(
				R.layout.mb_book_import_scan_dialog, null);
		// The layout's scan_progress image must hold an AnimationDrawable, or the cast below
		// throws a ClassCastException; the animation starts at construction, before the dialog is
		// shown.
		progressImage = (ImageView) contentView
				.findViewById(R.id.scan_progress);
		((AnimationDrawable) progressImage.getDrawable()).start();

		fileText = (TextView) contentView.findViewById(R.id.scan_file);
		epubText = (TextView) contentView.findViewById(R.id.scan_epub);
		txtText = (TextView) contentView.findViewById(R.id.scan_txt);
		umdText = (TextView) contentView.findViewById(R.id.scan_umd);
		cancelButton = (Button) contentView.findViewById(R.id.cancel_scan);
		cancelButton.setBackgroundDrawable(SkinResourceLoader
				.getScanButtonBackground(getContext()));
	}

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before the content view is set, so it comes ahead of
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		window.setBackgroundDrawableResource(android.R.color.white);
		window.setGravity(Gravity.BOTTOM);

		window.setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// Bound to the looper of the thread running onCreate. Messages carry no data: every
		// message reads all four fields as they are at that moment.
		updateHandler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);

				fileText.setText(String.valueOf(fileCount));
				epubText.setText(String.valueOf(epubCount));
				txtText.setText(String.valueOf(txtCount));
				umdText.setText(String.valueOf(umdCount));

			}
		};
		setContentView(contentView);
		refreshCounts();
	}

	public void setCounts(long fileCount, long epubCount, long txtCount,
			long umdCount) {
		this.fileCount = fileCount;
		this.epubCount = epubCount;
		this.txtCount = txtCount;
		this.umdCount = umdCount;

		// Safe to call repeatedly; rapid calls collapse into one pending refresh that shows the
		// latest values.
		refreshCounts();
	}

	// Posts a single pending update so the counters are refreshed on the UI thread
	private void refreshCounts() {
		// The hasMessages check keeps at most one refresh queued. For example, three setCounts
		// calls before the handler runs produce one redraw, which shows the third call's values.
		if (updateHandler != null && !updateHandler.hasMessages(0)) {
			updateHandler.sendEmptyMessage(0);
		}
	}

	public Button getCancelButton() {
		return cancelButton;
	}

}
