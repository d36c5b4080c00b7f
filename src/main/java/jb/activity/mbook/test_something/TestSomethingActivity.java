/*
 * Test screen that styles one label layout in code and offers handlers that each open a feature
 * screen or add a new view to the content container. onCreate inflates the layout, configures the
 * label through a chain of setters, and makes a click select it. The remaining public methods each
 * take a View, the signature android:onClick handlers use, and each runs on its own.
 */
package jb.activity.mbook.test_something;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obvino.feeList.BookPurchaseActivity;
import com.obvino.feeList.ConciseLabelLayout;
import com.obvino.feeList.LabelTextView;
import jb.activity.mbook.utils.log.Logger;

import jb.activity.mbook.R;
import jb.activity.mbook.business.login.AnimLoginView;
import jb.activity.mbook.business.ranklist.RankListActivity;

/**
 * 测试
 */
public class TestSomethingActivity extends Activity {

    /**
     * Found in onCreate; the click listener compares against it and reads its selection state.
     */
    private ConciseLabelLayout labelLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_something);
        labelLayout = (ConciseLabelLayout) findViewById(R.id.cll_label);
        // Each setter returns the layout, so the whole style is applied in one chain; sizes come
        // from dimension resources through getDimension, so they arrive already in pixels.
        labelLayout.setLabelRatio(2.2f).setLabelText("8.8折").setLabelTextSize(getResources().getDimension(R.dimen.sp_12)).setLabelTextColor(Color.parseColor("#ffffff"))
                .setLabelBackgroundColor(Color.parseColor("#68A2FD")).setBorderWidth(getResources().getDimension(R.dimen.dp_1))
                .setCornerRadius(getResources().getDimension(R.dimen.dp_6)).setContentBackgroundColor(Color.parseColor("#F8F7F2")).setNormalBorderColor(Color.parseColor("#808080")).setSelectedBorderColor(Color.parseColor("#68A2FD"));
        labelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log("ConciseLayout", "onclick : " + (v == labelLayout));
                // Clicks only ever select; nothing here deselects, so after the first click the
                // label stays selected.
                if (!labelLayout.isSelected()) labelLayout.setSelected(true);
            }
        });

    }

    /**
     * Every call builds and adds another instance, so repeated taps stack views in the container.
     */
    public void testAnimLoginView(View view) {
        AnimLoginView loginView = new AnimLoginView(this);
        FrameLayout container = (FrameLayout) findViewById(R.id.content_container);
        container.addView(loginView);
    }

    public void testRankList(View view) {
        Intent intent = new Intent(this, RankListActivity.class);
        // Sends a fixed int extra under the key funid.
        intent.putExtra("funid", 4629);
        startActivity(intent);
    }

    public void testBookPurchase(View view) {
        startActivity(new Intent(this, BookPurchaseActivity.class));
    }

    public void testLabelView(View view) {
        LabelTextView label = new LabelTextView(this);
        // -2 is WRAP_CONTENT for both width and height; the sizes set below are raw float values
        // passed straight to the label.
        label.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
        label.setCornerRadius(20f).setBorderWidth(2.5f).setFillColor(getResources().getColor(R.color.white))
                .setShowDiscount(true).setDiscountText("8.8折").setDiscountTextSize(30f).setDiscountTextColor(getResources().getColor(R.color.white))
                .setDiscountBackgroundColor(getResources().getColor(R.color._FF68A2FD)).setTitleText("购买2000章").setTitleTextSize(50f)
                .setTitleTextColor(getResources().getColor(R.color._FF68A2FD)).setOriginalPriceText("原价88金币").setOriginalPriceTextSize(35f)
                .setOriginalPriceTextColor(getResources().getColor(R.color._FF808080)).setCurrentPriceText("现价20金币").setCurrentPriceTextSize(40f)
                .setCurrentPriceTextColor(getResources().getColor(R.color._FFF56601));
        FrameLayout container = (FrameLayout) findViewById(R.id.content_container);
        container.addView(label);
    }

}
