/*
 * Start screen that, in place of the default next page, opens the first shelf book whose ggNum is
 * "999" in the reader at its saved chapter and character index. It finishes whether or not such a
 * book exists.
 */
package jb.activity.mbook;

import com.burn.book.StartActivity;
import com.obvino.database.BookManager;
import com.obvino.database.BookRecord;
import com.obvino.readpage.BookReadActivity;

import java.util.List;

public class GioneeStartActivity extends StartActivity {


    @Override
    protected void startNextPage() {
        List<BookRecord> listBooks = BookManager.getInstance().getShelfBooks();
        for (BookRecord record : listBooks) {
            if (!"999".equals(record.ggNum)) {
                continue;
            }
            // For these records, filePath holds the numeric book id. A non-numeric value throws
            // NumberFormatException.
            int bookid = Integer.parseInt(record.filePath);
            long subId = 0;
            int viewport = 1;
            int subIndex = 0;
            if (record != null) {
                subId = record.id;
                viewport = record.chapterId;
                subIndex = record.charIndex;

            }
            BookReadActivity.startReadActivityByBook(GioneeStartActivity.this, bookid, subId,"", viewport, subIndex);
            break;
        }
        finish();
    }
}
