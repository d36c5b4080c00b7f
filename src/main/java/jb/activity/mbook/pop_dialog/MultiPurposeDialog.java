/*
 * Activity shown as a pop-up with a promotional image, up to two link buttons and a close button,
 * sliding in when opened. onCreate takes the image bytes and a MultiPurposeDialogInfo from the
 * launching intent's bundle. A click saves the info as clicked, sends a click report and opens the
 * chosen link. Links containing rtype=20 also request a coupon, whose outcome arrives in onResult.
 * The four click flags are shared by onClick and reportStatistics, which sends and then clears
 * them.
 */
package jb.activity.mbook.pop_dialog;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obvino.BaseActivity;
import com.obvino.GlobalVar;
import com.obvino.database.BookManager;
import com.obvino.http.HttpRequest;
import com.obvino.protocol.ProtocolHandler;
import com.obvino.protocol.ProtocolType;
import com.obvino.protocol.data.RecInfo;
import com.obvino.util.ToastUtils;

import jb.activity.mbook.R;
import jb.activity.mbook.business.bookcoupons.CouponCollector;
import jb.activity.mbook.business.bookcoupons.CouponManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class MultiPurposeDialog extends BaseActivity implements View.OnClickListener, CouponManager.CouponResultListener {

    private RelativeLayout contentLayout;
    private Button closeButton;
    private Button leftButton;
    private Button rightButton;
    private ImageView picView;

    private MultiPurposeDialogInfo dialogInfo;
    private Bitmap bitmap;

    /**
     * Each flag is 0 or 1; onClick sets one and reportStatistics sends and resets all four.
     */
    private int picClicked = 0;
    private int leftClicked = 0;
    private int rightClicked = 0;
    private int closeClicked = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_pop_dialog);

        // -2 and -1 are the WRAP_CONTENT width and MATCH_PARENT height layout values.
        getWindow().setLayout(-2, -1);
        // The intent must carry this bundle with both the image bytes and the info; a missing one
        // throws here or in initViews.
        Bundle bundle = getIntent().getBundleExtra("MultiPurposeDialog");
        byte[] bytes = bundle.getByteArray("imageBytes");
        bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

        dialogInfo = bundle.getParcelable("MultiPurposeDialogInfo");

        initViews();

    }

    private void initViews() {

        contentLayout = (RelativeLayout) findViewById(R.id.llyt_pop_dialog_content);
        picView = (ImageView) findViewById(R.id.iv_pop_dialog_pic);
        closeButton = (Button) findViewById(R.id.btn_pop_dialog_close);
        leftButton = (Button) findViewById(R.id.btn_pop_dialog_left);
        rightButton = (Button) findViewById(R.id.btn_pop_dialog_right);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        picView.setOnClickListener(this);

        // Buttons whose link is empty are removed from the layout; the right one is also forced
        // visible when it has a link.
        if (!TextUtils.isEmpty(dialogInfo.getLeftUrl())) {
            leftButton.setText(dialogInfo.getLeftText());
        } else {
            leftButton.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(dialogInfo.getRightUrl())) {
            rightButton.setText(dialogInfo.getRightText());
            rightButton.setVisibility(View.VISIBLE);
        } else {
            rightButton.setVisibility(View.GONE);
        }

        picView.setImageBitmap(bitmap);
        startAnimations();

        // The count is raised in memory only; it reaches storage through the updates in onClick.
        dialogInfo.setShowCount(dialogInfo.getShowCount() + 1);
    }

    /**
     * The close button rises from one parent height below to its place in 900 ms, and the content
     * drops from one parent height above in 800 ms; fillAfter holds both at their end positions.
     */
    private void startAnimations() {
        TranslateAnimation closeAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        closeAnimation.setDuration(900);
        closeAnimation.setInterpolator(MultiPurposeDialog.this,
                android.R.anim.accelerate_decelerate_interpolator);
        closeAnimation.setFillAfter(true);
        closeButton.startAnimation(closeAnimation);

        TranslateAnimation contentAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        contentAnimation.setDuration(800);
        contentAnimation.setInterpolator(MultiPurposeDialog.this,
                android.R.anim.accelerate_decelerate_interpolator);
        contentAnimation.setFillAfter(true);
        contentLayout.startAnimation(contentAnimation);
    }

    @Override
    public void onClick(View v) {
        String url = "";

        // Any click marks the info as clicked and saves it before the branch runs, so even an
        // empty-link click is stored.
        dialogInfo.setClicked(1);
        BookManager.getInstance().updateMultiPurposeDialog(dialogInfo);

        // The close branch calls finish but does not return, so it still reaches the report below
        // with closeClicked set and an empty url.
        if (v == closeButton) {
            closeClicked = 1;
            finish();
        } else if (v == leftButton) {
            leftClicked = 1;
            url = dialogInfo.getLeftUrl();
            // An empty link returns here, before the report, so such a click sends no statistics
            // and its flag stays set until the next report.
            if (TextUtils.isEmpty(url)) {
                return;
            }
        } else if (v == rightButton) {
            rightClicked = 1;
            url = dialogInfo.getRightUrl();
            if (TextUtils.isEmpty(url)) {
                return;
            }
        } else if (v == picView) {
            picClicked = 1;
            url = dialogInfo.getPicUrl();
            if (TextUtils.isEmpty(url)) {
                return;
            }
        }

        BookManager.getInstance().updateMultiPurposeDialog(dialogInfo);
        this.reportStatistics();

        RecInfo info = new RecInfo();
        info.setHref(url);

        String flag = "rtype=20";
        // Coupon links keep the dialog open. The listener is registered before collecting so
        // onResult can act on the outcome, and the link is opened too. For example, a link ending
        // in id=57 gives coupon 57; a non-numeric tail makes parseInt throw, which shows an error
        // toast and closes.
        if (url.contains(flag)) {
            try {
                // the coupon id follows the last '=' of the link
                String couponId = url.substring(url.lastIndexOf('=') + 1);
                int id = Integer.parseInt(couponId);
                CouponCollector.getInstance().addListener(id, this);
                CouponCollector.getInstance().collectCoupon(this, id);
                ProtocolHandler.handleUrlSimple(this, null, url, 0);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.showToast(MultiPurposeDialog.this, "出错了", Toast.LENGTH_SHORT);
                finish();
            }
        } else {
            ProtocolHandler.handleUrlSimple(this, null, url, 0);
            finish();
        }
    }

    @Override
    public void onResult(CouponManager.CouponResult couponResult) {
        String resultId = couponResult.getErrorCode();
        // A result without a code is ignored and the dialog stays up.
        if (TextUtils.isEmpty(resultId)) {
            return;
        }

        // Only SUCCESS and COLLECTED count as obtained and close the dialog; any other code shows
        // the no-qualification toast and leaves it open.
        if (!resultId.equals("SUCCESS") && !resultId.equals("COLLECTED")) {
            ToastUtils.showToast(MultiPurposeDialog.this, this.getResources().getString(R
                    .string.coupons_no_qualification), Toast.LENGTH_SHORT);
        } else {
            ToastUtils.showToast(MultiPurposeDialog.this, this.getResources().getString(R
                    .string.coupons_collected), Toast.LENGTH_SHORT);
            finish();
        }
    }

    /**
     * Builds a one-element JSON array with the dialog id, type and four click flags. The flags are
     * cleared even if building failed, and the array, possibly empty, is posted as JSON to the
     * popup statistics endpoint.
     */
    public void reportStatistics() {

        JSONArray array = new JSONArray();

        try {
            JSONObject object = new JSONObject();
            object.put("pop_id", dialogInfo.getDialogId());
            object.put("pop_type", dialogInfo.getType());
            object.put("pop_click_pic", picClicked);
            object.put("pop_click_btn1", leftClicked);
            object.put("pop_click_btn2", rightClicked);
            object.put("pop_click_close", closeClicked);

            array.put(object);
        } catch (Exception e) {
            e.printStackTrace();
        }

        picClicked = 0;
        leftClicked = 0;
        rightClicked = 0;
        closeClicked = 0;

        HttpRequest request = new HttpRequest();
        request.setUrl(GlobalVar.host + "/book60/rest/func/popupWinStatistics");
        request.setMethod(HttpRequest.HttpMethod.POST);
        request.setContentType("application/json;charset=utf-8");
        request.setParserType(ProtocolType.PROTOCOL_JSON_PARSRE);
        // in the POST body's data (a query would carry the JSON unencoded, which no URL takes)
        request.addDataParam("data", array.toString());

        request.start();

    }


}
