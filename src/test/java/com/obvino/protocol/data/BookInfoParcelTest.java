package com.obvino.protocol.data;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A list's BookInfo reaches the book introduction screen whole, as the store's lists send it. */
@RunWith(RobolectricTestRunner.class)
public class BookInfoParcelTest {

    @Test
    public void bookInfoTravelsToTheIntroductionAsAnExtra() {
        BookInfo info = new BookInfo();
        info.setBookId(1001);
        info.setBookName("The Lighthouse Keeper's Map");
        info.setBookCover("http://127.0.0.1/files/cover/1001.png");
        Intent intent = new Intent().putExtra("BOOKINFO_KEY", info);
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        copy.setExtrasClassLoader(BookInfo.class.getClassLoader());
        BookInfo back = copy.getParcelableExtra("BOOKINFO_KEY");
        assertEquals(1001, back.getBookId());
        assertEquals("The Lighthouse Keeper's Map", back.getBookName());
        assertEquals("http://127.0.0.1/files/cover/1001.png", back.getCover().getSrc());
    }
}
