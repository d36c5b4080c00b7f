/*
 * Dialog callback that combines cancel and key listeners with a result report and a keyed lookup.
 */
package com.obvino.view.dialog;

import android.content.DialogInterface;

public interface DialogCallback extends DialogInterface.OnCancelListener, DialogInterface.OnKeyListener {
	void onResult(DialogInterface dialog, int type, int errorCode, String msg);

	Object lookup(String key);
}
