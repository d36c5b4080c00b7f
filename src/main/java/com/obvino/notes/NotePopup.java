package com.obvino.notes;

import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jb.page.RemarkSelector;
import com.obvino.protocol.data.NoteInfo;

import java.util.List;

/**
 * The popup over selected text in the reader: a new selection (popup 0) can be kept as notes, a
 * note the reader tapped (popup 1) is shown. The listener hears 2 when it closes with nothing
 * kept, and 1 once the notes are kept.
 */
public class NotePopup extends PopupWindow {

	public interface NotePopupListener {
		void onAction(int action);
	}

	private final Context context;
	private final PointF anchor;
	private NotePopupListener listener;
	private int popupId;

	/** Shown under end when reverse, else at start. */
	public NotePopup(Context context, PointF start, PointF end, boolean reverse) {
		super(context);
		this.context = context;
		this.anchor = reverse && end != null ? end : start;
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public void setListener(NotePopupListener listener) {
		this.listener = listener;
	}

	public int getPopupId() {
		return popupId;
	}

	public void showNotes(final List<NoteInfo> notes, final int popupId) {
		this.popupId = popupId;
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		StringBuilder text = new StringBuilder();
		for (NoteInfo note : notes) {
			text.append(note.getContent());
		}
		TextView textView = new TextView(context);
		textView.setText(text);
		content.addView(textView);
		Button ok = new Button(context);
		ok.setText(android.R.string.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupId == 0) {
					for (NoteInfo note : notes) {
						Notes.addNote(note);
					}
				}
				close(popupId == 0 ? 1 : 2);
			}
		});
		content.addView(ok);
		if (popupId == 0) {
			Button cancel = new Button(context);
			cancel.setText(android.R.string.cancel);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					close(2);
				}
			});
			content.addView(cancel);
		}
		setContentView(content);
		View parent = ((Activity) context).getWindow().getDecorView();
		if (anchor == null) {
			showAtLocation(parent, Gravity.CENTER, 0, 0);
		} else {
			showAtLocation(parent, Gravity.NO_GRAVITY, (int) anchor.x, (int) anchor.y);
		}
	}

	private void close(int action) {
		RemarkSelector.dismissPopup();
		if (listener != null) {
			listener.onAction(action);
		}
	}
}
