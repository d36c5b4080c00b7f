package com.obvino.list;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.obvino.BaseActivity;
import com.obvino.GlobalVar;
import com.obvino.view.TopView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jb.activity.mbook.R;
import jb.activity.mbook.net.HttpManager;
import jb.activity.mbook.net.ResponseCallback;
import jb.activity.mbook.utils.TopViewUtil;

import okhttp3.Call;

/**
 * The store's lists that the book server sends as JSON (c=Api&amp;m=home&amp;a=...): a title bar
 * over one list page (layout_store_list), filled from the reply's "data" array; the loading view
 * shows until the reply comes, the fail view when none does, the no-record view when it lists none.
 */
public abstract class JsonListActivity<T> extends BaseActivity implements AdapterView.OnItemClickListener {

    /** The rows, in the reply's order; the adapter shows this list. */
    protected final ArrayList<T> items = new ArrayList<T>();

    /** One row from an element of the reply's "data" array. */
    protected abstract T parse(JSONObject json) throws JSONException;

    /** Shows the list under the title and asks the server for a=action (with its parameters). */
    protected void load(String title, final BaseAdapter adapter, String action) {
        setContentView(R.layout.layout_store_list);
        TopView topView = (TopView) findViewById(R.id.topview);
        TopViewUtil.setup(this, topView);
        topView.setBacktTitle(title);
        topView.setBaseActivity(this);
        ListView listView = (ListView) findViewById(R.id.listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        final View loading = findViewById(R.id.loading);
        loading.setVisibility(View.VISIBLE);
        HttpManager.newRequestBuilder().setUrl(GlobalVar.http_host + "?m=home&c=Api&a=" + action)
                .buildCall().enqueue(new ResponseCallback<String>() {
                    @Override
                    public void onSuccess(String response, int id) {
                        loading.setVisibility(View.GONE);
                        try {
                            JSONArray data = new JSONObject(response).getJSONArray("data");
                            ArrayList<T> rows = new ArrayList<T>();
                            for (int i = 0; i < data.length(); i++) {
                                rows.add(parse(data.getJSONObject(i)));
                            }
                            items.addAll(rows);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            findViewById(R.id.netFailView).setVisibility(View.VISIBLE);
                            return;
                        }
                        adapter.notifyDataSetChanged();
                        if (items.isEmpty()) {
                            findViewById(R.id.notRecordView).setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        loading.setVisibility(View.GONE);
                        findViewById(R.id.netFailView).setVisibility(View.VISIBLE);
                    }
                });
    }
}
