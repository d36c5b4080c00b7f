package com.obvino.util;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.GifDecoder;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The frames of an animated image (GIF) and how long each is shown, decoded once by read.
 */
public class FrameSource {

	private final List<Bitmap> frames = new ArrayList<Bitmap>();
	private final List<Integer> delays = new ArrayList<Integer>();

	/**
	 * Decodes every frame of the stream; 0 when it is a readable GIF, otherwise the decoder's
	 * error status, and then no frame is kept.
	 */
	public int read(InputStream is) {
		GifDecoder decoder = new GifDecoder(new GifDecoder.BitmapProvider() {
			@Override
			public Bitmap obtain(int width, int height, Bitmap.Config config) {
				return Bitmap.createBitmap(width, height, config);
			}

			@Override
			public void release(Bitmap bitmap) {
			}
		});
		int status = decoder.read(is, 0);
		if (status != GifDecoder.STATUS_OK || decoder.getFrameCount() <= 0) {
			return status != GifDecoder.STATUS_OK ? status : GifDecoder.STATUS_FORMAT_ERROR;
		}
		for (int i = 0; i < decoder.getFrameCount(); i++) {
			decoder.advance();
			Bitmap frame = decoder.getNextFrame();
			frames.add(frame == null ? null : frame.copy(Bitmap.Config.ARGB_8888, false));
			delays.add(decoder.getDelay(i));
		}
		decoder.clear();
		return 0;
	}

	public int getFrameCount() {
		return frames.size();
	}

	public Bitmap getFrame(int index) {
		return frames.get(index);
	}

	/** Milliseconds the frame is shown. */
	public int getFrameDelay(int index) {
		return delays.get(index);
	}
}
