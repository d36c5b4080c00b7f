package com.obvino.view.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obvino.protocol.WebUrls;
import com.obvino.protocol.control.layout.PopupPage;
import com.obvino.recharge.RechargeActivity;

import jb.activity.mbook.R;

/**
 * Asks the user to recharge when the balance is short: a message (the server page's title, or one
 * set later) and a button that opens the recharge page. At most one is meant to show at a time.
 */
public class RechargeDialog extends BaseDialog {

    private static RechargeDialog showing;

    private final TextView messageView;

    public RechargeDialog(final Context context, PopupPage page) {
        super(context, R.style.dialog_tran);
        setContentView(R.layout.mb_dialog_recharge);
        messageView = (TextView) findViewById(R.id.recharge_message);
        if (page != null && page.getTitle() != null) {
            messageView.setText(page.getTitle());
        }
        Button recharge = (Button) findViewById(R.id.recharge_go);
        recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, RechargeActivity.class);
                intent.putExtra("url", WebUrls.payUrl);
                context.startActivity(intent);
                dismiss();
            }
        });
        findViewById(R.id.recharge_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    @Override
    public void show() {
        showing = this;
        super.show();
    }

    @Override
    public void dismiss() {
        if (showing == this) {
            showing = null;
        }
        super.dismiss();
    }

    /** Whether a recharge dialog is on screen now. */
    public static boolean isAnyShowing() {
        return showing != null && showing.isShowing();
    }
}
