/*
 * Dialog that consumes volume key presses and releases while GlobalVar.volumeSwitch is on, and
 * always consumes search key releases. Every other key goes on to BaseDialog2.
 */
package com.obvino.view.dialog;

import android.content.Context;
import android.view.KeyEvent;

import com.obvino.GlobalVar;

public class VolumeKeyDialog extends BaseDialog2 {
	public VolumeKeyDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Both the down and up events are consumed, so neither half of a volume press reaches the
		// default key handling while the switch is on.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
				|| keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			if (GlobalVar.volumeSwitch) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
				|| keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			if (GlobalVar.volumeSwitch) {
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
