/*
 * Shows a full-screen ad image in a dialog that closes itself after a countdown. The manager
 * constructs it, calls bindAd to choose and load the image, and then calls show for static images.
 * For GIFs, the downloader calls onLoaded when the frames are ready, which starts the frame loop
 * and shows the dialog. While the dialog is shown, a Timer posts one message per second to the
 * handler, which updates the countdown text or, on -1, dismisses the dialog. Dismissing stops the
 * timer and the frame loop and releases the manager's lock so another ad can be tried.
 */
package com.obvino.fullscreenad;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvino.BaseActivity;
import com.obvino.GlobalVar;
import com.obvino.protocol.ProtocolHandler;
import com.obvino.util.FrameSource;
import com.obvino.util.ImageDownloader;
import com.obvino.util.ImageLoader;

import java.util.Timer;
import java.util.TimerTask;

import jb.activity.mbook.R;

public class AdDialog extends Dialog implements View.OnClickListener,
		ImageDownloader.ImageCallback {

	private BaseActivity activity;
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what != -1) {
				// msg.what carries the seconds left. The span paints the number and the suffix
				// red, except for the suffix's last three characters.
				SpannableString spanString = new SpannableString(msg.what
						+ getContext().getString(R.string.seconds_close));

				spanString.setSpan(new ForegroundColorSpan(0xFFFF0000), 0,
						spanString.length() - 3,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				timeText.setText(spanString);
			} else {
				// A what of -1 is the timer's signal that the display time has run out.
				dismiss();
			}
		};
	};

	/**
	 * Each dialog supports only one countdown, because scheduling on this Timer after it is
	 * cancelled in show or dismiss throws IllegalStateException.
	 */
	private Timer countdownTimer = new Timer();

	private ImageButton closeButton;
	private TextView timeText;
	private ImageView adImage;

	private AdInfo adInfo;

	protected LayoutInflater inflater = null;

	private Runnable frameRunnable = null;

	private ImageDownloader mediaLoader = ImageDownloader.getInstance();
	FrameSource frameSource;
	/**
	 * This is the position in the GIF frame sequence, and it wraps at the frame count so the
	 * animation loops.
	 */
	int frameIndex = 0;
	Bitmap currentFrame = null;

	public AdDialog(BaseActivity activity, int theme) {
		super(activity, theme);
		this.activity = activity;
		inflater = this.getLayoutInflater();
		setupWindow();
	}

	protected void setupWindow() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(createView());
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
	}

	protected View createView() {
		View view = inflater.inflate(R.layout.mb_fullscreen_ad_layout, null);
		timeText = (TextView) view.findViewById(com.cs.bd.ad.R.id.time);
		closeButton = (ImageButton) view.findViewById(R.id.close_image);
		adImage = (ImageView) view.findViewById(R.id.ad_image);

		closeButton.setOnClickListener(this);
		adImage.setOnClickListener(this);

		return view;
	}

	/**
	 * Type 3 uses the cover URL; other types use the image URL. A GIF loads asynchronously and the
	 * dialog shows itself in onLoaded. Other images are taken from memory or a local file. If
	 * neither has the image, a download starts and nothing is set yet. Returns false only when the
	 * chosen URL is null.
	 */
	public boolean bindAd(AdInfo adInfo, int type) {
		this.adInfo = adInfo;
		boolean processed = false;
		String imageUrl;
		if (type == 3) {
			imageUrl = adInfo.getCoverUrl();
		} else {
			imageUrl = adInfo.getImageUrl();
		}
		// Only an all-lowercase or all-uppercase extension counts, so a URL ending in "Gif" takes
		// the static-image path.
		if (imageUrl != null
				&& (imageUrl.endsWith("gif") || imageUrl.endsWith("GIF"))) {
			// gif格式图片加载，并在加载完成时展示
			mediaLoader.loadAsync(GlobalVar.bookCoverPath, imageUrl, this);
			processed = true;
		} else {
			if (imageUrl != null) {
				Bitmap cachedImage = ImageLoader.getInstance().getCachedBitmap(imageUrl);
				if (cachedImage != null) {
					adImage.setImageBitmap(cachedImage);
				} else {
					if (ImageLoader.getInstance().isCached(GlobalVar.bookCoverPath, imageUrl)) {
						Bitmap bitmap = ImageLoader.getInstance().loadFromFile(
								GlobalVar.bookCoverPath, imageUrl);
						if (bitmap != null) {
							adImage.setImageBitmap(bitmap);
						}
					} else {
						// The null callback means this dialog is not updated when the download
						// finishes, and bindAd still returns true.
						ImageLoader.getInstance().loadImage(GlobalVar.bookCoverPath, imageUrl,
								null);
					}
				}
				processed = true;
			}
		}
		return processed;
	}

	@Override
	public void show() {
		super.show();
		countdownTimer.schedule(new TimerTask() {
			int elapsed = 0;

			@Override
			public void run() {
				// elapsed starts at 0 and rises once per run. With a showtime of 3, the ticks at
				// 0, 1 and 2 seconds send 3, 2 and 1, and the tick at 3 seconds cancels the timer
				// and sends -1. A showtime of 0 or less closes the dialog on the first tick.
				int remaining = adInfo.getShowTime() - elapsed;
				if (remaining > 0) {
					// The timer thread never touches views directly; it only posts messages for
					// the handler to apply.
					handler.sendEmptyMessage(remaining);
				} else if (remaining == 0 || remaining < 0) {
					countdownTimer.cancel();
					handler.sendEmptyMessage(-1);
				}
				elapsed++;
			}
		}, 0, 1000);
	}

	@Override
	public void onClick(View view) {
		if (view == null) {
			return;
		}

		switch (view.getId()) {
		case R.id.ad_image: {
			// The ad link is handed to ProtocolHandler with the activity before the dialog closes.
			ProtocolHandler.handleUrlSimple(activity, null,
					adInfo.getLinkUrl(), 0);
			reserved();

			dismiss();
			break;
		}
		case R.id.close_image: {
			dismiss();
			break;
		}
		}
	}

	private void reserved() {

	}

	@Override
	public void dismiss() {
		super.dismiss();
		countdownTimer.cancel();
		// This drops a pending close message so that handleMessage does not call dismiss again.
		handler.removeMessages(-1);
		// This unlocks the manager, which tryShow locked after showing the ad; without it, no
		// further ad could be shown.
		FullscreenAdManager.getInstance().setLocked(false);
		// Clearing the source makes the next run of the frame runnable return without
		// rescheduling, which ends the animation.
		frameSource = null;
	}

	public void startFrameAnimation() {
		// The runnable is created once and reused, and removing it before posting keeps repeated
		// calls from running two loops.
		if (frameRunnable == null) {
			frameRunnable = new Runnable() {
				@Override
				public void run() {
					if (frameSource == null) {
						return;
					}

					// If reading a frame throws, the previous frame stays in currentFrame and the
					// next frame is tried after this 1000 ms default.
					long next = 1000;
					try {
						currentFrame = frameSource.getFrame(frameIndex);
						next = frameSource.getFrameDelay(frameIndex);
					} catch (Exception e) {
						e.printStackTrace();
					}

					frameIndex++;
					frameIndex = frameIndex % frameSource.getFrameCount();

					// A null frame stops the loop, because nothing reposts the runnable.
					if (null != currentFrame) {
						adImage.setImageBitmap(currentFrame);
						handler.postDelayed(this, next);
					}
				}
			};
		}
		handler.removeCallbacks(frameRunnable);
		handler.post(frameRunnable);
	}

	@Override
	public void onLoaded(FrameSource source, String path) {
		frameSource = source;
		startFrameAnimation();
		show();
	}

	@Override
	public boolean isCancelled() {
		// This tells the downloader that the request is not cancelled.
		return false;
	}

}
