package com.obvino.topic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.obvino.http.ApiRequest;
import com.obvino.list.FunidListActivity;
import com.obvino.util.DensityUtil;
import com.obvino.util.UrlParams;

/**
 * One topic's books (funid 4006 with the topic's "id"), under the topic's name, with its
 * description above them when there is one.
 */
public class BookTopicItemActivity extends FunidListActivity {

    /** From a server link: funid=4006&id=...&name=... */
    public static void start(Activity activity, String url) {
        start(activity, UrlParams.getInt(url, "id"), UrlParams.getDecodedString(url, "name"), null, 0, null, null);
    }

    public static void start(Context context, int id) {
        start(context, id, null, null, 0, null, null);
    }

    /**
     * From a recommended topic: its id, name and description; its publish time, number and
     * picture are not shown here.
     */
    public static void start(Context context, int id, String name, String pubTime, int number, String detail,
                             String picSrc) {
        Intent intent = new Intent(context, BookTopicItemActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("name", name);
        intent.putExtra("detail", detail);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getFunId() {
        return 4006;
    }

    @Override
    protected void addParams(ApiRequest request) {
        request.addParam("id", getIntent().getIntExtra("id", 0));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String detail = getIntent().getStringExtra("detail");
        if (detail != null && detail.length() > 0) {
            TextView header = new TextView(this);
            int pad = DensityUtil.dpToPx(this, 16);
            header.setPadding(pad, pad / 2, pad, pad / 2);
            header.setText(detail);
            listView.addHeaderView(header, null, false);
        }
    }
}
