/*
 * Gives TextWatcher empty afterTextChanged and beforeTextChanged bodies, so subclasses implement
 * only onTextChanged.
 */
package jb.activity.mbook.utils;

import android.text.Editable;
import android.text.TextWatcher;

public abstract class TextWatcherAdapter implements TextWatcher {
    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }
}
