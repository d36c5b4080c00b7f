/*
 * Bottom-anchored dialog that shows HTML update text with close and update buttons and closes
 * itself after ten seconds. The close button, the timer and a cancel all go through
 * requestDismiss, which posts a message to a Handler, so cancel() runs on the Handler's thread
 * rather than the Timer's thread. The handler acts only while timer is non-null, so it stops the
 * timer and closes the dialog once, and later requests are dropped.
 */
package com.obvino.update;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.obvino.util.UrlParams;

import java.util.Timer;
import java.util.TimerTask;

import jb.activity.mbook.R;

public class UpdateTipDialog extends Dialog {
    /**
     * Non-null until the first dismiss message is handled, so it also marks the dialog as still
     * open.
     */
    private Timer timer = null;
    /**
     * Created without a Looper argument, so it runs on the thread that constructs the dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // cancel() fires the cancel listener, which posts a second dismiss request; with timer
            // already null that message is ignored, so the loop ends.
            if (msg.what == 1 && timer != null) {
                timer.cancel();
                timer = null;
                cancel();
            }
            super.handleMessage(msg);
        }
    };

    public UpdateTipDialog(Context context, int theme, String url, String content) {
        super(context, theme);

        getWindow().setGravity(Gravity.BOTTOM);
        initView(context, url, content);
    }

    protected void initView(final Context context, final String url, String content) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.mb_version_tip_sgl, null);
        Button close = (Button) view.findViewById(R.id.up_version_close);
        TextView sgl_str = (TextView) view.findViewById(R.id.upversion_str);
        Button upversion = (Button) view.findViewById(R.id.upversion_button);

        sgl_str.setText(Html.fromHtml(content));
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                requestDismiss();
            }
        });

        upversion.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the decoded outx value from the given URL; the dialog stays open until it
                // is closed or times out.
                String outxUrl = UrlParams.getDecodedString(url, "outx");
                UrlParams.openUrl(context, outxUrl);
            }
        });
        // closes the dialog automatically after ten seconds
        timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                requestDismiss();
            }
        }, 10000);
        // Cancelling with the back key also goes through requestDismiss, so the pending timer is
        // stopped.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                requestDismiss();
            }
        });

        // The no-title feature is requested before setContentView, which Android requires for
        // window features.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setGravity(Gravity.BOTTOM);
    }

    private void requestDismiss() {
        Message msg = new Message();
        msg.what = 1;
        handler.sendMessage(msg);
    }
}
