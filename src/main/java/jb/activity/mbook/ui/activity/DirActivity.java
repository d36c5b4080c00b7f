/*
 * Shows the chapter list of the book named by the "bookid" and "bookname" extras in a DirView, and
 * opens the reader at the chapter the user taps. onCreate sets the click listener, reads the
 * extras, passes DirView the book id, name and locally saved chapter, then applies the current
 * reader theme. A tap reuses the book's local record or creates one of type 8 before the reader
 * starts.
 */
package jb.activity.mbook.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvino.BaseActivity;
import com.obvino.GlobalVar;
import com.obvino.database.BookManager;
import com.obvino.database.BookRecord;
import com.obvino.readpage.BookReadActivity;
import com.jb.book.theme.ReaderTheme;
import com.jb.reader.view.ThemeManager;

import jb.activity.mbook.R;
import jb.activity.mbook.ui.freenew.DirView;
import jb.activity.mbook.utils.log.Logger;

/**
 * tips:目录
 */

public class DirActivity extends BaseActivity {
    
    /**
     * Kept as a string and parsed with Integer.parseInt when needed, so a missing or non-numeric
     * extra throws NumberFormatException.
     */
    private String bookId;
    private String bookName;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dir);

        DirView dirView = new DirView(this);

        LinearLayout contentLayout = (LinearLayout) findViewById(R.id.ll_content);
        contentLayout.addView(dirView);

        dirView.setOnDirClick(new DirView.OnDirClickListener() {
            @Override
            public void onChapterClick(int chapterId) {
                // Uses the existing record's id, or adds a type-8 record, then builds the chapter
                // URL and starts the reader through startAfterPermission.
                BookRecord record = BookManager.getInstance().findBook(Integer.parseInt(bookId));
                long recordId = 0;
                if(record != null){
                    recordId = record.id;
                }else {
                    recordId = BookManager.getInstance().addBook(Integer.parseInt(bookId), bookName, GlobalVar.removeCurBookCoverImgSrc(), 8);
                }

                String url = BookReadActivity.buildChapterUrl(4009, bookId, recordId, bookName, chapterId, 0, 3);
                Logger.log("next chaper net==>"+url);
                BookReadActivity.startAfterPermission(DirActivity.this, url);
            }
        });

        final TextView titleView = (TextView) findViewById(R.id.tv_title);
        ImageView backView = (ImageView) findViewById(R.id.iv_back);

        // The extras are read before any tap can happen, so bookId and bookName are set by the
        // time the listener runs.
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                bookId = bundle.getString("bookid");
                bookName = bundle.getString("bookname");
                titleView.setText(bookName);
            }
        }

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        dirView.setBookId(bookId);
        dirView.setSourceTag(bookName);
        BookRecord record = BookManager.getInstance().findBook(Integer.parseInt(bookId));
        // The saved chapterId becomes the string passed to reload, for example 12 gives "12";
        // without a record an empty string is passed.
        String page = String.valueOf(record!=null?record.chapterId:"");
        dirView.reload(page);

        ReaderTheme currentTheme = ThemeManager.loadCurrentTheme(this);
        dirView.applyStyle(currentTheme);

        // applyStyle gets the theme even when it is null; only the background change is skipped in
        // that case.
        if (currentTheme != null) {
            contentLayout.setBackgroundDrawable(currentTheme.getBackgroundDrawable());
        }
    }
}
