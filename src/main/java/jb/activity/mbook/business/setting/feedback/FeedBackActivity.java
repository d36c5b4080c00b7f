/*
 * Collects user feedback and sends it to the server. Nine tag views toggle their titles in and out
 * of selectedTitles. On submit, buildContent checks the opinion and contact fields and joins tags,
 * opinion and contact into one marked string, and submitFeedback sends it as a URL-encoded GET
 * parameter. The submit button is disabled while a request is in flight and re-enabled by the
 * callbacks, and a result from the server closes the screen; other clicks open the help page or
 * compose an email.
 */
package jb.activity.mbook.business.setting.feedback;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obvino.BaseActivity;
import com.obvino.GlobalVar;
import com.obvino.http.ApiRequest;
import com.obvino.http.HttpRequest;
import com.obvino.http.ResultCallback;
import com.obvino.protocol.ProtocolType;
import com.obvino.protocol.control.BaseControl;
import com.obvino.recharge.RechargeActivity;
import com.obvino.util.AppUtils;
import com.obvino.util.CharUtils;
import com.obvino.util.ToastUtils;
import com.obvino.view.TopView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import jb.activity.mbook.R;
import jb.activity.mbook.bar.StatusBarBuilder;
import jb.activity.mbook.business.setting.skin.SkinResourceLoader;
import jb.activity.mbook.utils.OverlayUtils;
import jb.activity.mbook.utils.TopViewUtil;

/**
 * 反馈
 */

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

    private TopView topView;
    /**
     * Alias of this, used inside anonymous callbacks where this would name the callback object.
     */
    private FeedBackActivity activity = this;

    private TextView pointView1;
    private TextView pointView2;
    private TextView pointView3;
    private TextView pointView4;
    private TextView pointView5;
    private TextView pointView6;
    private TextView pointView7;
    private TextView pointView8;
    private TextView pointView9;

    private EditText opinionInput;
    private EditText contactInput;
    private TextView problemSummary;
    private Button submitButton;

    /**
     * Trimmed texts of the currently selected tag views, in the order they were picked; toggleTag
     * never adds a title twice.
     */
    private ArrayList<String> selectedTitles = new ArrayList<String>();

    /**
     * The content built by the latest submit, read by submitFeedback; null when validation failed.
     */
    private String content = null;

    /**
     * Content of the previous submit, used to refuse resending identical feedback.
     */
    private String lastContent = null;
    /**
     * Set true only when the server returns a result; while true, a submit goes through the
     * duplicate check.
     */
    private boolean submitted = false;
    private View maskView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_feedback);
        topView = (TopView) findViewById(R.id.topview);
        TopViewUtil.setup(activity, topView);
        topView.setBacktTitle(R.string.feedback_title);
        topView.setBaseActivity(activity);
        topView.setRightButtomsVisibility(View.GONE);

        initViews();
        onSkinUpdated();
        // The email row is wired outside initViews but uses the same click handler.
        findViewById(R.id.ll_email_link).setOnClickListener(this);

        maskView = new View(this);
        maskView.setBackgroundColor(getResources().getColor(R.color._B5000000));
        OverlayUtils.updateOverlay(this, maskView, false);
    }

    @Override
    protected void onSkinUpdated() {
        super.onSkinUpdated();
        topView.applySkin(SkinResourceLoader.getToolbarBackground(activity),
                SkinResourceLoader.getSearchDrawable(activity));
    }

    @Override
    protected void onNightModeUpdated() {
        super.onNightModeUpdated();
        OverlayUtils.updateOverlay(this, maskView, true);
    }

    public void initViews() {
        pointView1 = (TextView) findViewById(R.id.point_1);
        pointView2 = (TextView) findViewById(R.id.point_2);
        pointView3 = (TextView) findViewById(R.id.point_3);
        pointView4 = (TextView) findViewById(R.id.point_4);
        pointView5 = (TextView) findViewById(R.id.point_5);
        pointView6 = (TextView) findViewById(R.id.point_6);
        pointView7 = (TextView) findViewById(R.id.point_7);
        pointView8 = (TextView) findViewById(R.id.point_8);
        pointView9 = (TextView) findViewById(R.id.point_9);

        // The nine tag views, the summary view and the submit button all route through onClick,
        // which dispatches on the view id.
        pointView1.setOnClickListener(this);
        pointView2.setOnClickListener(this);
        pointView3.setOnClickListener(this);
        pointView4.setOnClickListener(this);
        pointView5.setOnClickListener(this);
        pointView6.setOnClickListener(this);
        pointView7.setOnClickListener(this);
        pointView8.setOnClickListener(this);
        pointView9.setOnClickListener(this);

        opinionInput = (EditText) findViewById(R.id.opinion_content);// 意见文本框
        contactInput = (EditText) findViewById(R.id.contact);// 联系方式

        problemSummary = (TextView) findViewById(R.id.problem_summary);// 常见问题总结
        problemSummary.setOnClickListener(this);

        submitButton = (Button) findViewById(R.id.submit);
        submitButton.setOnClickListener(this);
        // Sets a white status bar with dark icons and text.
        setupStatusBar();
    }

    private void setupStatusBar() {
        StatusBarBuilder.with(this)
                .statusBarColor(R.color.white)
                .darkFont(true)
                .init();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.point_1:
                toggleTag(pointView1);
                break;

            case R.id.point_2:
                toggleTag(pointView2);
                break;

            case R.id.point_3:
                toggleTag(pointView3);
                break;

            case R.id.point_4:
                toggleTag(pointView4);
                break;

            case R.id.point_5:
                toggleTag(pointView5);
                break;

            case R.id.point_6:
                toggleTag(pointView6);
                break;

            case R.id.point_7:
                toggleTag(pointView7);
                break;

            case R.id.point_8:
                toggleTag(pointView8);
                break;

            case R.id.point_9:
                toggleTag(pointView9);
                break;

            case R.id.problem_summary:
                // Opens RechargeActivity, passing the help page address in its url extra.
                Intent intent = new Intent();
                intent.setClass(this, RechargeActivity.class);
                intent.putExtra("url", "https://pay.example/front/webApp/help/index.html");
                startActivity(intent);
                break;

            case R.id.submit:

                // On a first submit, a null result from buildContent means validation failed and a
                // toast has already been shown, so nothing is sent and the button stays enabled.
                if (!submitted) {
                    content = buildContent();
                    lastContent = content;
                    if (content != null) {
                        // The button is disabled and greyed before sending; the request callbacks
                        // restore it.
                        submitButton.setClickable(false);
                        submitButton
                                .setBackgroundDrawable(getResources().getDrawable(
                                        R.drawable.mb_pop_button_right_unsel));

                        submitFeedback();
                    }
                } else {
                    content = buildContent();
                    // A repeat submit is sent only when the rebuilt content differs from the last
                    // one; identical content only shows a toast.
                    if (!content.equals(lastContent)) {
                        lastContent = content;
                        submitted = false;
                        submitButton.setClickable(false);
                        submitButton
                                .setBackgroundDrawable(getResources().getDrawable(
                                        R.drawable.mb_pop_button_right_unsel));
                        submitFeedback();
                    } else {
                        ToastUtils.showShortToastResource(FeedBackActivity.this,
                                R.string.feedback_error_tips_4);
                    }
                }
                break;
            case R.id.ll_email_link:
                // ACTION_SENDTO with a mailto address limits the handlers to mail apps; the
                // subject joins a label string and the GlobalVar values with V and C separators.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.parse("mailto:feedback@mail.example"));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(
                        R.string.helpaboutactivity_2) + GlobalVar.getGGNum() + "V" + GlobalVar.version
                        + "C" + GlobalVar.channel);
                // startActivity throws when no app can handle the intent; the catch keeps that tap
                // from crashing the screen.
                try {
                    startActivity(emailIntent);
                } catch (Exception e) {
                }
                break;
            default:
                break;
        }
    }

    /**
     * Selection is keyed by the trimmed label text. Tapping a selected tag deselects it and
     * removes its title, and tapping it again adds the title back at the end of the list.
     */
    private void toggleTag(TextView tipClick) {
        String title = tipClick.getText().toString().trim();
        if (selectedTitles.contains(title)) {
            tipClick.setSelected(false);
            selectedTitles.remove(title);
        } else {
            tipClick.setSelected(true);
            selectedTitles.add(title);
        }
    }

    private void submitFeedback() {
        // content is null when validation failed; no request is made then, but the keyboard is
        // still hidden.
        if (content != null) {
            HttpRequest request = new HttpRequest();
            request.setMethod(HttpRequest.HttpMethod.GET);
            request.addParam("c", "Api");
            request.addParam("m", "home");
            request.addParam("a", "feedback");
            try {
                // UTF-8 is a charset every Java platform must support, so the catch below is not
                // reached for this call.
                request.addParam("content", URLEncoder.encode(content, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            request.setParserType(ProtocolType.PROTOCOL_JSON_PARSRE);
            // Caching is turned off so each submit goes to the server.
            request.setUseCache(false);
            request.setCallback(new ResultCallback() {

                @Override
                public void onNoNetwork(ApiRequest request) {
                    // View updates are wrapped in runOnUiThread so they run on the main thread
                    // whatever thread makes the callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showShortToastResource(FeedBackActivity.this,
                                    R.string.feedback_net_error);
                            submitButton.setClickable(true);
                            submitButton
                                    .setBackgroundDrawable(SkinResourceLoader
                                            .getScanButtonBackground(activity));
                        }
                    });
                }

                @Override
                public void onSuccess(ApiRequest request) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showShortToastResource(FeedBackActivity.this,
                                    R.string.feedback_net_error);
                            submitButton.setClickable(true);
                            submitButton
                                    .setBackgroundDrawable(SkinResourceLoader
                                            .getScanButtonBackground(activity));
                        }
                    });
                }

                @Override
                public void onResult(ApiRequest request, BaseControl control) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            submitButton.setClickable(true);
                            submitButton
                                    .setBackgroundDrawable(SkinResourceLoader
                                            .getScanButtonBackground(activity));
                            // submitted is set before finish closes the screen.
                            submitted = true;
                            ToastUtils
                                    .showShortToast(FeedBackActivity.this, "反馈成功");
                            finish();
                        }
                    });
                }

                @Override
                public void onError(ApiRequest request) {
                }

                @Override
                public boolean isCancelled() {
                    return false;
                }
            }, true);
            request.start();
        }
        AppUtils.hideKeyboard(this);
    }

    /**
     * Checks run in this order, and the first failure shows its toast and returns null: empty
     * opinion, opinion of 6 characters or fewer, empty contact, then a contact that isValidContact
     * rejects.
     */
    private String buildContent() {
        String opinion = opinionInput.getText().toString().trim();
        String contact = contactInput.getText().toString().trim();
        if (opinion == null || opinion.equals("")) {
            ToastUtils.showShortToastResource(this, R.string.feedback_error_tips_1);
        } else if (opinion.length() <= 6) {
            ToastUtils.showShortToastResource(this, R.string.feedback_error_tips_5);
        } else if (contact == null || contact.equals("")) {
            ToastUtils.showShortToastResource(this, R.string.feedback_error_tips_2);
        } else if (!isValidContact(contact)) {
            ToastUtils.showShortToastResource(this, R.string.feedback_error_tips_2);
        } else {
            // With tags A and B, opinion "hello there" and an accepted contact X, this builds
            // "mTitle:A#B mContent:hello there mContact:X"; with no tags the string starts at "
            // mContent:".
            StringBuffer strBuffer = new StringBuffer();
            if (selectedTitles != null && selectedTitles.size() > 0) {
                strBuffer.append("mTitle:");
                for (String s : selectedTitles) {
                    strBuffer.append(s);
                    // Leaves out the separator after the last title; indexOf finds the right
                    // position because selectedTitles holds no duplicates.
                    if (selectedTitles.indexOf(s) != selectedTitles.size() - 1) {
                        strBuffer.append("#");
                    }
                }
            }
            strBuffer.append(" mContent:").append(cleanText(opinion)).
                    append(" mContact:").append(contact);

            return strBuffer.toString();
        }
        return null;
    }

    /**
     * Replaces every '#' and every occurrence of the three field markers in the opinion with a
     * comma, so user text cannot add fields or title separators to the built string; "a#b mTitle"
     * becomes "a,b ,".
     */
    private String cleanText(String opinion) {
        if (opinion.contains("#")) {
            opinion = opinion.replaceAll("#", ",");
        }
        if (opinion.contains("mTitle")) {
            opinion = opinion.replaceAll("mTitle", ",");
        }
        if (opinion.contains("mContent")) {
            opinion = opinion.replaceAll("mContent", ",");
        }
        if (opinion.contains("mContact")) {
            opinion = opinion.replaceAll("mContact", ",");
        }
        return opinion;
    }

    /**
     * Accepts a contact that CharUtils.isNumeric accepts and that is shorter than 11 characters,
     * or any contact that CharUtils.isMobile or CharUtils.isEmail accepts.
     */
    private boolean isValidContact(String contact) {
        int len = contact.length();
        if ((len < 11 && CharUtils.isNumeric(contact))
                || (CharUtils.isMobile(contact) || CharUtils.isEmail(contact))) {
            return true;
        }
        return false;

    }

    @Override
    public int getPageType() {
        return 4025;
    }


}
