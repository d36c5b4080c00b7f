package com.obvino.introduction;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvino.GlobalVar;
import com.obvino.protocol.data.BookInfo;
import com.obvino.util.AnimationUtil;
import com.obvino.util.ImageLoader;

import jb.activity.mbook.R;

/**
 * One recommended book under a book's introduction: its cover and name; a tap opens that book's
 * introduction.
 */
public class RecBookItemView extends LinearLayout implements View.OnClickListener, ImageLoader.ImageLoadListener {

    private final ImageView cover;

    private final TextView name;

    private BookInfo book;

    public RecBookItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.mb_book_introduction_rec_item, this);
        cover = (ImageView) findViewById(R.id.rec_book_cover);
        name = (TextView) findViewById(R.id.rec_book_name);
        setOnClickListener(this);
    }

    public void setBookInfo(BookInfo book) {
        this.book = book;
        name.setText(book.getBookName());
        String url = book.getCover() == null ? null : book.getCover().getSrc();
        Bitmap bitmap = url == null || url.length() == 0 ? null
                : ImageLoader.getInstance().loadImage(GlobalVar.bookCoverPath, url, this);
        if (bitmap != null) {
            cover.setImageBitmap(bitmap);
        } else {
            cover.setImageResource(R.drawable.mb_default_obvino_cover);
        }
    }

    @Override
    public void onImageLoaded(Bitmap bitmap, String key) {
        if (bitmap != null) {
            AnimationUtil.showBitmap(cover, bitmap);
        }
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public void onClick(View v) {
        if (book == null) {
            return;
        }
        Intent intent = new Intent(getContext(), BookIntroductionActivity.class);
        intent.putExtra("BOOKINFO_KEY", book);
        getContext().startActivity(intent);
    }
}
