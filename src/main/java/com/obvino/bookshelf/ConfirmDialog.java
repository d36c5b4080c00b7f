/*
 * Bottom-anchored confirmation dialog with OK, cancel and a checkbox icon whose state starts from
 * LocalSettings' local-delete flag and is written back to it. The constructor reads the stored
 * flag, builds the views in initViews and installs a cancel listener. A click on OK saves the flag
 * only if the user changed it, then passes the box state to the overridable onConfirmed hook. A
 * dimming mask view is added over the content after the first layout pass and is visible only in
 * night mode; show() re-checks night mode each time the dialog opens. Subclasses react by
 * overriding onConfirmed and onCancelClicked.
 */
package com.obvino.bookshelf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obvino.prefs.LocalSettings;
import com.obvino.util.DensityUtil;

import jb.activity.mbook.R;
import jb.activity.mbook.utils.OverlayUtils;

public class ConfirmDialog extends Dialog implements View.OnClickListener {
    Button okButton = null;
    Button cancelButton = null;
    View dividerView;
    private ViewGroup rootLayout;// 根布局
    private View maskView;// 透明界面
    private int contentWidth;// 内容宽度
    private int contentHeight;// 内容高度
    private ImageView checkIcon = null;

    /**
     * Current state of the checkbox, toggled by taps on checkIcon; it is compared with
     * initialChecked so the setting is written only when it differs.
     */
    private boolean checked = false;
    private boolean initialChecked = false;

    private Drawable okBackground = null;
    private Drawable cancelBackground = null;
    private String content = "";
    private String title = "";
    /**
     * When true, a back press or outside touch (a cancel) also runs onCancelClicked; it defaults
     * to false, so by default only the cancel button reaches that hook.
     */
    boolean notifyOnCancel = false;

    public ConfirmDialog(Context context, String title, String content,
                         Drawable okBackground, Drawable cancelBackground) {
        super(context, R.style.dialog_tran);
        this.getWindow().setGravity(Gravity.BOTTOM);
        this.setCanceledOnTouchOutside(true);
        this.title = title;
        this.content = content;
        this.okBackground = okBackground;
        this.cancelBackground = cancelBackground;
        // Both fields start from the persisted flag, so opening the dialog and confirming without
        // touching the box writes nothing.
        this.initialChecked = LocalSettings.getInstance().isLocalDeleteLbook();
        this.checked = this.initialChecked;
        initViews();
        // The cancel listener fires for back presses and outside touches but not for dismiss(), so
        // the cancel button, which calls onCancelClicked and then dismiss, runs the hook only
        // once.
        OnCancelListener l =new DialogInterface.OnCancelListener(){
            @Override
            public void onCancel(DialogInterface dialog) {
                if(notifyOnCancel){
                    onCancelClicked();
                }
            }
        };
        this.setOnCancelListener(l);
    }


    public void initViews() {
        View deleteDialog = LayoutInflater.from(getContext()).inflate(R.layout.mb_delete_dialog, null);
        LinearLayout bgLayout = (LinearLayout)deleteDialog.findViewById(R.id.bglayout);
        // In landscape the card is set to the full screen width and centred instead of keeping its
        // layout width.
        if(getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int width = (int) DensityUtil.screenWidth;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width,
                    LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            bgLayout.setLayoutParams(params);
        }
        // Must run before setContentView, because Android rejects window feature requests once
        // content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(deleteDialog);
        // The window spans the screen width and wraps its height, so with bottom gravity the
        // dialog sits as a full-width sheet at the bottom.
        WindowManager.LayoutParams a = getWindow().getAttributes();
        a.width = LayoutParams.MATCH_PARENT;
        a.height = LayoutParams.WRAP_CONTENT;
        okButton = (Button)findViewById(R.id.button_ok);
        cancelButton = (Button)findViewById(R.id.button_cancel);
        okButton.setBackgroundDrawable(this.okBackground);
        cancelButton.setBackgroundDrawable(this.cancelBackground);
        dividerView = findViewById(R.id.divider);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        checkIcon = (ImageView)findViewById(R.id.ischeck);
        checkIcon.setOnClickListener(this);
        checkIcon.setImageResource(this.checked ? R.drawable.mb_ischeck : R.drawable.mb_uncheck);
        this.rootLayout = (ViewGroup)deleteDialog.findViewById(R.id.root_layout);
        // Posted so it runs after the root has been laid out; measured sizes read any earlier
        // would be zero. The mask is sized to the measured content height so it covers the dialog
        // body.
        this.rootLayout.post(new Runnable() {
            @Override
            public void run() {
                contentWidth = rootLayout.getMeasuredWidth();
                contentHeight = rootLayout.getMeasuredHeight();
                if (maskView == null) {
                    maskView = new View(getContext());
                    maskView.setBackgroundColor(getContext().getResources().getColor(R.color._B5000000));
                    if(OverlayUtils.isNightMode(getContext())) {
                        maskView.setVisibility(View.VISIBLE);
                    } else {
                        maskView.setVisibility(View.GONE);
                    }
                }

                rootLayout.addView(maskView, new ViewGroup.LayoutParams(
                        LayoutParams.MATCH_PARENT, contentHeight));
            }

        });
    }

    @Override
    public void onClick(View v) {
        if(v == okButton) {
            // If the box ends in its starting state, nothing is persisted, but onConfirmed still
            // receives the value.
            if (checked != initialChecked) {
                // 保存状态
                LocalSettings.getInstance().setLocalDeleteLbook(checked);
            }
            onConfirmed(checked);
            dismiss();//取消对话框
        } else if(v == cancelButton) {
            onCancelClicked();
            dismiss();
        } else if(v == checkIcon) {
            checked = !checked;
            checkIcon.setImageResource(checked ? R.drawable.mb_ischeck : R.drawable.mb_uncheck);
        }
    }
    /**
     * 确认删除事件，根据需要重写此方法。
     *
     * @param autoDelete
     *            勾选框被勾选则为true
     */
    protected void onConfirmed(boolean autoDelete) {

    }

    /**
     * Empty hook run by the cancel button, and also by a cancel when notifyOnCancel is set;
     * override it to react.
     */
    protected void onCancelClicked() {

    }

    @Override
    public void show() {
        super.show();
        // maskView stays null until the posted runnable in initViews has run, so the first show
        // may skip this block; that runnable then sets the visibility itself.
        if(maskView != null) {
            if(OverlayUtils.isNightMode(getContext())) {
                maskView.setVisibility(View.VISIBLE);
            } else {
                maskView.setVisibility(View.GONE);
            }
        }
    }

}
