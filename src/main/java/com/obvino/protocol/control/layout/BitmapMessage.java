package com.obvino.protocol.control.layout;

import android.graphics.Bitmap;

import com.obvino.protocol.control.BaseControl;

/**
 * A reply whose whole body is an image (the VERIFICATION_CODE parser: the code picture).
 */
public class BitmapMessage implements BaseControl {

	private Bitmap bitmap;

	public BitmapMessage(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	@Override
	public int getType() {
		return 0;
	}
}
