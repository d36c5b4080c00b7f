package com.obvino.introduction;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.obvino.BaseActivity;
import com.obvino.http.ApiRequest;
import com.obvino.http.RequestExecutor;
import com.obvino.http.ResultCallback;
import com.obvino.protocol.control.BaseControl;
import com.obvino.protocol.control.dataControl.BookList2;
import com.obvino.protocol.data.BookInfo;
import com.obvino.protocol.data.RecInfo;
import com.obvino.view.TopView;

import jb.activity.mbook.R;
import jb.activity.mbook.utils.TopViewUtil;

/**
 * A book's introduction. Opened with the book as "BOOKINFO_KEY" (a BookInfo or a RecInfo from a
 * list) or with its id as "bookid"; shows what it was given at once in a BookIntroductionView,
 * then asks the server (funid 4003, bookid) for the book's details and for books like it.
 */
public class BookIntroductionActivity extends BaseActivity implements ResultCallback {

    /** The server's funid of a book's details. */
    public static final int FUNID_BOOK_INFO = 4003;

    private TopView topView;

    private BookIntroductionView introductionView;

    private int bookId;

    private int pageNum;

    private final HostListener hostListener = new HostListener() {
        @Override
        public int getPpageNum() {
            return pageNum;
        }

        @Override
        public void reloadBook(int id) {
            loadBook(id);
        }

        @Override
        public void setTitleName(String name) {
            topView.setBacktTitle(name == null ? "" : name);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mb_book_introduction);
        topView = (TopView) findViewById(R.id.topview);
        TopViewUtil.setup(this, topView);
        topView.setBaseActivity(this);

        Intent intent = getIntent();
        Object data = intent.getParcelableExtra("BOOKINFO_KEY");
        pageNum = intent.getIntExtra("pageNum", 0);
        if (data == null) {
            BookInfo info = new BookInfo();
            info.setBookId(intent.getIntExtra("bookid", 0));
            info.setBookCover(null);
            data = info;
        }
        introductionView = new BookIntroductionView(this, data, hostListener);
        ((FrameLayout) findViewById(R.id.introduction_container)).addView(introductionView);
        if (data instanceof BookInfo) {
            bookId = ((BookInfo) data).getBookId();
            hostListener.setTitleName(((BookInfo) data).getBookName());
        } else if (data instanceof RecInfo) {
            bookId = ((RecInfo) data).getRecId();
            hostListener.setTitleName(((RecInfo) data).getBookName());
        }
        loadBook(bookId);
    }

    private void loadBook(int id) {
        introductionView.showNetFail(false);
        introductionView.setProgressBarVisibility(true);
        ApiRequest request = new ApiRequest(FUNID_BOOK_INFO);
        request.setCallback(this);
        request.addParam("bookid", id + "");
        RequestExecutor.getInstance().execute(request);
    }

    @Override
    public void onResult(ApiRequest request, BaseControl result) {
        if (!(result instanceof BookList2)) {
            showFailure();
            return;
        }
        final BookList2 list = (BookList2) result;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                if (contains(list, bookId)) {
                    introductionView.onBookInfoLoaded(list);
                } else {
                    introductionView.setListViewData(list);
                }
            }
        });
    }

    private static boolean contains(BookList2 list, int id) {
        if (list.getBookList() == null) {
            return false;
        }
        for (BookInfo info : list.getBookList()) {
            if (info.getBookId() == id) {
                return true;
            }
        }
        return false;
    }

    /** No network. */
    @Override
    public void onNoNetwork(ApiRequest request) {
        showFailure();
    }

    /** The request failed. */
    @Override
    public void onSuccess(ApiRequest request) {
        showFailure();
    }

    @Override
    public void onError(ApiRequest request) {
    }

    private void showFailure() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                introductionView.setProgressBarVisibility(false);
                introductionView.showNetFail(true);
            }
        });
    }

    @Override
    public boolean isCancelled() {
        return isFinishing();
    }

    @Override
    protected void onResume() {
        super.onResume();
        introductionView.refresh();
    }

    @Override
    protected void onDestroy() {
        introductionView.releaseResources();
        super.onDestroy();
    }
}
