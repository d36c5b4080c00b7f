package com.obvino.notes;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obvino.protocol.data.NoteInfo;
import com.obvino.util.DensityUtil;
import com.obvino.view.dialog.BaseDialog;

import java.util.List;

import jb.activity.mbook.R;

/**
 * Shows notes: for each, the marked text and the reader's remark under it, and a button that
 * closes the dialog. Set notes (and mode) before show().
 */
public class NotesDialog extends BaseDialog {

    public List<NoteInfo> notes;

    /** 1: the notes are only shown, as the tip over a note in a page asks. */
    public int mode;

    public NotesDialog(Context context) {
        super(context, R.style.dialog_tran);
    }

    @Override
    public void show() {
        Context context = getContext();
        int pad = DensityUtil.dpToPx(context, 16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(context);
        title.setText(R.string.screens_notes);
        title.setTextSize(18);
        title.setTextColor(0xff222222);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        root.addView(title);

        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        if (notes != null) {
            for (NoteInfo note : notes) {
                if (note == null) {
                    continue;
                }
                TextView content = new TextView(context);
                content.setText(note.getContent());
                content.setTextColor(0xff444444);
                content.setPadding(0, pad / 2, 0, 0);
                list.addView(content);
                if (note.getRemark() != null && note.getRemark().length() > 0) {
                    TextView remark = new TextView(context);
                    remark.setText(note.getRemark());
                    remark.setTextColor(0xff222222);
                    list.addView(remark);
                }
            }
        }
        ScrollView scroll = new ScrollView(context);
        scroll.addView(list);
        root.addView(scroll);

        Button close = new Button(context);
        close.setText(R.string.screens_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.addView(close);
        setContentView(root);
        super.show();
    }
}
