package com.obvino.readpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.obvino.account.UserInfoManager;
import com.obvino.introduction.BookIntroductionActivity;

import java.util.concurrent.Callable;

import bookserver.BookServer;
import bookserver.Catalog;
import bookserver.UserStore;
import jb.activity.mbook.AccountSession;
import jb.activity.mbook.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The book page's reward dialog (RewardDialog): it loads the book's rewards (funid 4644) and
 * submits a reward (4642) that the book server stand-in takes from the user's coins.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookRewardTest {

    private static BookServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AccountSession.server();
    }

    @Test
    public void theRewardDialogLoadsAndSubmits() throws Exception {
        final UserStore.User user = OnlineReader.signedIn(server);
        server.users().setBalance(user.ggid, 150);
        // the signed-in user's account, as the main screen loads it
        UserInfoManager.getInstance().requestUserInfo(false, "");
        OnlineReader.await("the account", new Callable<Boolean>() {
            public Boolean call() {
                return UserInfoManager.getInstance().getUserInfo() != null;
            }
        });
        Catalog.Book book = server.catalog().book(1001);
        final BookIntroductionActivity page = OnlineReader.bookPage(book.id);
        page.findViewById(R.id.want_reward).performClick();
        final Dialog[] dialog = new Dialog[1];
        OnlineReader.await("the book's rewards", new Callable<Boolean>() {
            public Boolean call() {
                dialog[0] = ShadowDialog.getLatestDialog();
                return dialog[0] != null && dialog[0].isShowing()
                        && text(dialog[0], R.id.dialog_book_reward_rewardrank).length() > 0;
            }
        });
        assertTrue(text(dialog[0], R.id.dialog_book_reward_bookname).endsWith(book.name));
        assertTrue(text(dialog[0], R.id.dialog_book_reward_rewardrank).endsWith("1"));
        OnlineReader.shot(dialog[0].getWindow().getDecorView(), "reward-dialog");

        // the first amount (100 coins), which the balance covers
        dialog[0].findViewById(R.id.dialog_book_reward_btn).performClick();
        OnlineReader.await("the reward taken", new Callable<Boolean>() {
            public Boolean call() {
                return !dialog[0].isShowing();
            }
        });
        assertEquals(50, user.balance);
        assertEquals(1, server.rewards().rewardsOf(book.id).size());
        assertEquals(page.getString(R.string.dialog_book_reward_tips10), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertFalse(user.vip);

        // the page opened again lists the reward (funid 4643)
        final BookIntroductionActivity again = OnlineReader.bookPage(book.id);
        final String count = again.getString(R.string.introduction_rewarded_count) + 1 + again.getString(R.string.once);
        OnlineReader.await("the book's reward list", new Callable<Boolean>() {
            public Boolean call() {
                return count.equals(((TextView) again.findViewById(R.id.reward_count)).getText().toString());
            }
        });
        assertFalse(com.obvino.store.StoreLinks.findText(again.findViewById(R.id.reward_list),
                again.getString(R.string.introduction_nobady_rewarded_tip)));
        OnlineReader.shot(again.getWindow().getDecorView(), "reward-list");
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
