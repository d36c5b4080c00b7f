/*
 * Checks the server for a newer app version and shows the result to the user. check() sends a
 * funid 11 ApiRequest with this object as callback; onResult reads a type 11 reply as a Bookmark
 * whose id is the status, title the message text and url the download link, and handleVersionReply
 * chooses the feedback. A check the user started reports every status 3 or 2 reply, while an
 * automatic one prompts only when the reminder cycle stored in LocalSettings has passed and the
 * user has not ticked the saved checkforupdate box. That tick lives in a field loaded by
 * showUpdateDetail, flipped by onClick and saved when the confirm dialog returns.
 */
package com.obvino.update;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvino.DialogHost;
import com.obvino.GlobalVar;
import com.obvino.http.ApiRequest;
import com.obvino.http.ResultCallback;
import com.obvino.prefs.LocalSettings;
import com.obvino.protocol.control.BaseControl;
import com.obvino.protocol.control.layout.Bookmark;
import com.obvino.util.CharUtils;
import com.obvino.util.UrlParams;
import com.obvino.view.dialog.DialogCallback;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import jb.activity.mbook.R;

public class UpdateChecker implements View.OnClickListener, ResultCallback, DialogCallback {
    private Activity activity;

    /**
     * True for a check the user asked for; it decides whether status 3 shows a toast and whether
     * the reminder cycle applies.
     */
    private boolean manual;

    /**
     * State of the tick box in the detail dialog, saved to checkforupdate when the dialog returns.
     */
    private boolean checkForUpdate = false;
    private ImageView checkIcon = null;

    /**
     * Static, so it is shared by every instance and keeps the last result sent by
     * sendUpdateBroadcast.
     */
    public static boolean hasNewVersion = false;

    public UpdateChecker(Activity activity, boolean manual, boolean sgl) {
        this.activity = activity;
        this.manual = manual;
    }

    /**
     * showUpdateDetail casts the activity to DialogHost, so with the other constructor the
     * activity must also be a DialogHost for the detail dialog to open.
     */
    public UpdateChecker(DialogHost dh, boolean manual) {
        this.activity = dh.getActivity();
        this.manual = manual;
    }

    /**
     * Whether the update reminder cycle has passed since the last recorded check.
     * Records today's date when no check has been recorded yet.
     */
    private boolean isCheckDue() {
        // On the first call nothing is stored yet, so today is recorded and the check counts as
        // due.
        boolean iscktime = false;
        String cktime = LocalSettings.getInstance().getString("verupdatetime", "");
        if(cktime.equals("")) {
            Calendar c = Calendar.getInstance();
            c.setTime(new Date());
            SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
            String recordtime = sd.format(c.getTime());
            LocalSettings.getInstance().putString("verupdatetime", recordtime);
            iscktime = true;
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date d = sdf.parse(cktime);
                Calendar cdate = Calendar.getInstance();
                cdate.setTime(d);
                Calendar cToday = Calendar.getInstance();
                cToday.setTime(new Date());
                int dayinterval = daysBetween(cdate, cToday);
                // The stored day is parsed as midnight and compared with the current time; with
                // the default cycle of 1, one day back gives 1 > 1, false, while two days back
                // gives 2, so the prompt is due.
                if(dayinterval > LocalSettings.getInstance().getInt("verupdatecycle", 1)) {
                    iscktime = true;
                }
            } catch(Exception e) {
                // A stored value that cannot be parsed counts as due, so a bad setting never
                // blocks the prompt.
                e.printStackTrace();
                iscktime = true;
            }
        }
        return iscktime;
    }

    private int daysBetween(final Calendar fromDate, final Calendar toDate) {
        final long from = fromDate.getTimeInMillis();
        final long to = toDate.getTimeInMillis();
        // The millisecond gap is divided by 86,400,000 and truncated, so 47 hours counts as one
        // day; the absolute value makes the argument order irrelevant.
        return Math.abs(Integer.parseInt(String.valueOf((to - from) / (1000 * 60 * 60 * 24))));
    }

    @Override
    public void onNoNetwork(ApiRequest req) {
        // The request callback may run off the UI thread, so the toast is posted through
        // runOnUiThread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                makeToast(R.string.net_state_no_well);
            }
        });
    }

    @Override
    public void onError(ApiRequest req) {
    }

    @Override
    public void onSuccess(ApiRequest req) {
        onNoNetwork(req);
    }

    @Override
    public void onResult(ApiRequest req, BaseControl control) {
        // Only type 11 controls are handled and others are ignored; the cast relies on type 11
        // controls being Bookmark objects.
        if(control.getType() == 11) {
            Bookmark bm = (Bookmark) control;
            handleVersionReply(bm.getId(), bm.getTitle(), bm.getUrl());
        }
    }

    private void handleVersionReply(final int status, final String actionStr, final String downloadUrl) {
        String content = "";
        // the text after "sgl:" is the HTML shown in the single tip dialog
        if(actionStr.contains("sgl:")) {
            // The -1 limit keeps trailing empty parts, so text ending in sgl: yields an empty
            // second element instead of a shorter array; for example "Fixes\nsgl:<b>New</b>" gives
            // content "<b>New</b>".
            String[] txts = actionStr.split("sgl:", -1);
            if(txts[1] != null) {
                content = txts[1];
            }
        } else {
            // Without the marker the tip dialog shows a fixed styled string from resources
            // instead.
            content = "<font color=\"#444444\" size=\"6\">" + activity.getString(R.string.versionmanager_3) + "</font>";
        }
        final String showMsg = content;
        // Removes the marker and the HTML part, so the example above leaves "Fixes\n"; with no
        // marker the default text is not in actionStr, so the message stays unchanged.
        final String message = actionStr.replace("sgl:" + content, "");
        if(manual) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Status 3 shows the server message and reports no new version; status 2 opens
                    // one of the two prompts; any other status does nothing on a manual check.
                    if(status == 3) {
                        makeToast(message);
                        sendUpdateBroadcast(false);
                    } else if(status ==2) {
                        // For the sgl product when getIsCol is false, the short HTML tip is shown
                        // and no broadcast is sent; otherwise the broadcast goes out and the
                        // numbered detail dialog opens.
                        if("sgl".equals(GlobalVar.getProductType()) && !GlobalVar.getIsCol()) {
                            showUpdateDialog(downloadUrl, showMsg);
                        } else {
                            sendUpdateBroadcast(true);
                            showUpdateDetail(downloadUrl, message);
                        }
                    }
                }
            });
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(status == 2) {
                        // An automatic check with no download URL shows nothing and sends no
                        // broadcast.
                        if(downloadUrl == null || downloadUrl.equals("")) {
                            return;
                        }
                        sendUpdateBroadcast(true);
                        boolean isNeedCheck = isCheckDue();
                        if(!isNeedCheck) {
                            return;
                        }
                        // Today is stored again each time the check is due, which restarts the
                        // cycle even when the tick box then suppresses the prompt.
                        Calendar c = Calendar.getInstance();
                        c.setTime(new Date());
                        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
                        String recordtime = sd.format(c.getTime());
                        LocalSettings.getInstance().putString("verupdatetime", recordtime);
                        // A saved tick in checkforupdate silences automatic prompts; a manual
                        // check ignores it.
                        if(LocalSettings.getInstance().getBoolean("checkforupdate", false) || !isNeedCheck) {
                            return;
                        }
                        if("sgl".equals(GlobalVar.getProductType()) && !GlobalVar.getIsCol()) {
                            showUpdateDialog(downloadUrl, showMsg);
                        } else {
                            showUpdateDetail(downloadUrl, message);
                        }
                    } else {
                        // Any status other than 2 reports no new version on an automatic check.
                        sendUpdateBroadcast(false);
                    }
                }
            });
        }
    }

    private void sendUpdateBroadcast(boolean hasNew) {
        // The static flag is set before the broadcast goes out, so receivers reading it already
        // see the new value.
        hasNewVersion = hasNew;
        Intent intent = new Intent();
        intent.setAction("action_version_update");
        intent.putExtra("isNew", hasNew);
        activity.sendBroadcast(intent);
    }

    private void makeToast(String text) {
        Toast t = Toast.makeText(activity, text, Toast.LENGTH_SHORT);
        t.show();
    }

    private void makeToast(int id) {
        Toast t = Toast.makeText(activity, id, Toast.LENGTH_SHORT);
        t.show();
    }

    private void showUpdateDialog(String url, String txt) {
        UpdateTipDialog d = new UpdateTipDialog(activity, R.style.dialog_not_dim, url, txt);
        d.show();
    }

    /**
     * Builds the numbered change list and opens it in the host's confirm dialog with request code
     * -2041, passing the URL as the parameter that the dialog's onResult receives.
     */
    private void showUpdateDetail(String sUrl, String content) {
        String url = sUrl;
        LayoutInflater inflater;
        inflater = LayoutInflater.from(activity);
        View rootView = inflater.inflate(R.layout.mb_version_tip, null);
        ViewGroup vg = (ViewGroup) rootView.findViewById(R.id.content);
        content = content.replaceAll("\r", "");
        // Carriage returns are removed first so Windows line ends split the same way as plain
        // newlines.
        String[] texts = content.split("\n");
        for(int i = 0; i < texts.length; ++i) {
            View item = inflater.inflate(R.layout.mb_version_tip_item, null);
            TextView titletid = (TextView) item.findViewById(R.id.titletid);
            TextView con = (TextView) item.findViewById(R.id.content);
            String data = texts[i];
            // The first line is shown as a black heading with its number hidden.
            if(i == 0) {
                titletid.setVisibility(View.GONE);
                con.setVisibility(View.VISIBLE);
                con.setTextColor(Color.BLACK);
            } else {
                data = data.trim();
                // Strips a leading enumeration from lines of at least two characters: one digit,
                // an optional second digit, then one separator character, so "10.Fix" becomes
                // "Fix"; a third digit would stay.
                if(data.length() >= 2) {
                    boolean lfirst = false;
                    if(CharUtils.isNumeric(data.charAt(0) + "")) {
                        data = data.substring(1, data.length());
                        lfirst = true;
                    }
                    if(lfirst && data.length() > 0 && CharUtils.isNumeric(data.charAt(0) + "")) {
                        data = data.substring(1, data.length());
                    }
                    if(lfirst && data.length() > 0) {
                        data = data.substring(1, data.length());
                    }
                }
            }
            titletid.setText(i + ".");
            con.setText(data);
            vg.addView(item);
        }
        // The tick row toggles checkForUpdate through onClick; the icon starts from the saved
        // setting.
        rootView.findViewById(R.id.check).setOnClickListener(this);
        checkIcon = (ImageView) rootView.findViewById(R.id.ischeck);
        checkForUpdate = LocalSettings.getInstance().getBoolean("checkforupdate", false);
        if(checkForUpdate) {
            checkIcon.setImageResource(R.drawable.mb_ischeck);
        } else {
            checkIcon.setImageResource(R.drawable.mb_uncheck);
        }

        ((DialogHost) activity).showConfirmDialog(this, -2041, rootView,
            0, R.string.tip_update, R.string.update_now , R.string.cancel, url, null);
    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }

    /** Sends the version request (funid 11); the reply comes back to onResult. */
    public void check() {
        // funid 11 requests version info; the cache is turned off so each check asks the server
        // again.
        ApiRequest request = new ApiRequest(11);
        request.setUseCache(false);
        request.setCallback(this);
        request.start();
    }

    @Override
    public void onResult(DialogInterface dialog, int requestCode, int which, String param) {
        // The tick state is saved whichever button closes the dialog.
        LocalSettings.getInstance().putBoolean("checkforupdate", checkForUpdate);
        // Only the confirm button of this dialog takes the outx value from the passed URL and
        // broadcasts it for the app update.
        if(which == 1 && requestCode == -2041) {
            String outxUrl = UrlParams.getDecodedString(param, "outx");
            Intent intent = new Intent();
            intent.setAction("action_slidemeu_update_app");
            intent.putExtra("update_url", outxUrl);
            if(activity != null)
                activity.sendBroadcast(intent);

        }
        // The dialog is cancelled in every case after the reply is handled.
        dialog.cancel();
    }

    /**
     * The remaining DialogCallback methods keep default behaviour: no lookup value, never
     * cancelled and keys not consumed.
     */
    @Override
    public Object lookup(String info) {
        return null;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Flips the tick and its icon; checkIcon is set only in showUpdateDetail, so this relies
        // on that dialog having been built first.
        if(checkForUpdate) {
            checkForUpdate = false;
            checkIcon.setImageResource(R.drawable.mb_uncheck);
        } else {
            checkForUpdate = true;
            checkIcon.setImageResource(R.drawable.mb_ischeck);
        }
    }
}
