package com.obvino.category;

import com.obvino.http.ApiRequest;
import com.obvino.list.FunidListActivity;

import java.util.List;

/**
 * The books of a category (funid 4516). The intent's string list "data" holds st, name, lid, mid
 * and id; the name is the title, the others go to the server, those that are empty or "0" left
 * out.
 */
public class BookCategoryBookListActivity extends FunidListActivity {

    private static final String[] KEYS = {"st", "name", "lid", "mid", "id"};

    @Override
    protected int getFunId() {
        return 4516;
    }

    @Override
    protected String getTitleText() {
        List<String> data = getIntent().getStringArrayListExtra("data");
        return data != null && data.size() > 1 ? data.get(1) : null;
    }

    @Override
    protected void addParams(ApiRequest request) {
        List<String> data = getIntent().getStringArrayListExtra("data");
        if (data == null) {
            return;
        }
        for (int i = 0; i < data.size() && i < KEYS.length; i++) {
            String value = data.get(i);
            if (i != 1 && value != null && value.length() > 0 && !value.equals("0")) {
                request.addParam(KEYS[i], value);
            }
        }
    }
}
