package com.obvino.store;

import static com.obvino.store.StoreLinks.await;
import static com.obvino.store.StoreLinks.open;
import static com.obvino.store.StoreLinks.shot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obvino.GlobalVar;
import com.obvino.account.UserInfoManager;
import com.obvino.annunciation.BookAnnunciationActivity;
import com.obvino.prefs.UserInfoStore;
import com.obvino.protocol.data.RecInfo;
import com.obvino.ui.TitledScreen;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import bookserver.UserStore;
import jb.activity.mbook.AccountSession;
import jb.activity.mbook.R;
import jb.activity.mbook.UserModel;
import jb.activity.mbook.ViewFactory.RecViewFactory;

/**
 * The store's topics, announcements and selection labels, opened from a recommendation as the
 * store's pages link them, against the book server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class StoreTopicsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AccountSession.server();
    }

    @Test
    public void topicListShowsEachTopicWithItsBooks() throws Exception {
        AccountSession.newDevice("device-topics");
        Activity topics = open("{\"rtype\":11,\"name\":\"Topics\",\"href\":\"funid=4546&name=Topics\"}");
        await(topics, "Which map would you follow?");
        await(topics, "Stopped clocks");
        await(topics, "Salt Road");
        shot(topics, "topics");
    }

    @Test
    public void topicPageShowsCommentsTakesOnesNotBlankAndPraise() throws Exception {
        AccountSession.newDevice("device-topic");
        final UserStore.User user = AccountSession.server().users().loginDevice("device-topic");
        // a short nickname, as users choose them
        AccountSession.server().users().rename(user, "Ama");
        // signed in as the app keeps it (BaseActivity's login)
        GlobalVar.setGGNum(user.ggid);
        UserModel.ggid = user.ggid;
        UserModel.nickname = user.name;
        UserModel.save();
        UserInfoStore.getInstance().saveUserInfo();
        UserInfoManager.getInstance().requestUserInfo(false, "");
        AccountSession.await("the user's info", () -> UserInfoManager.getInstance().getUserInfo() != null);

        Activity topic = open("{\"rtype\":21,\"id\":1,\"name\":\"Which map would you follow?\"}");
        // the most praised comment first, then the newest
        await(topic, "The bird, every time.");
        await(topic, "A map in a lighthouse cannot lie.");
        ListView list = (ListView) topic.findViewById(R.id.lsv);
        final ListAdapter comments = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertEquals(3, comments.getCount());
        EditText input = (EditText) topic.findViewById(R.id.topic_comment_content);
        input.setText("   ");
        topic.findViewById(R.id.topic_comment_publish).performClick();
        input.setText("I would follow the bird.");
        topic.findViewById(R.id.topic_comment_publish).performClick();
        // the blank one was refused: one comment more
        AccountSession.await("the comment", () -> comments.getCount() == 4);
        await(topic, "I would follow the bird.");
        // a reply names the comment's author masked, however short the name
        row(list, "I would follow the bird.").findViewById(R.id.topic_comment_reply).performClick();
        assertEquals("@********:", input.getHint().toString());
        // one heading above each list: the hot one stays, the new comment joins the latest
        assertEquals(1, headings(list, topic.getString(R.string.topic_hot_comments)));
        assertEquals(1, headings(list, topic.getString(R.string.topic_latest_comments)));

        final TextView praise = row(list, "A map in a lighthouse cannot lie.").findViewById(R.id.topic_comment_praise);
        assertEquals("0", praise.getText().toString());
        praise.performClick();
        AccountSession.await("the praise", () -> "1".equals(row(list, "A map in a lighthouse cannot lie.")
                .<TextView>findViewById(R.id.topic_comment_praise).getText().toString()));
        shot(topic, "topic");
    }

    /** How many rows show this heading. */
    private static int headings(ListView list, String text) {
        int n = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView heading = list.getChildAt(i).findViewById(R.id.topic_comment_heading);
            if (heading != null && heading.isShown() && text.contentEquals(heading.getText())) {
                n++;
            }
        }
        return n;
    }

    /** The list row that shows the comment text. */
    private static View row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView content = list.getChildAt(i).findViewById(R.id.topic_comment_text);
            if (content != null && text.contentEquals(content.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void announcementsListBooksByTab() throws Exception {
        AccountSession.newDevice("device-announcements");
        BookAnnunciationActivity board = (BookAnnunciationActivity) open(
                "{\"rtype\":16,\"id\":0,\"name\":\"Announcements\",\"href\":\"ty=1&name=Announcements\"}");
        // "New": the newest first
        await(board, "Salt Road");
        shot(board, "announcements");
        board.onTabClick(2, null);
        // "Finished": the two finished books only
        ListView finished = ((ViewGroup) board.findViewById(R.id.viewGroup)).getChildAt(2).findViewById(R.id.listview);
        AccountSession.await("finished books", () -> finished.getAdapter().getCount() - finished.getFooterViewsCount() == 2);
        await(board, "\u96e8\u540e\u7684\u5c0f\u9547");
        shot(board, "announcements_finished");
    }

    @Test
    public void selectionDialogShowsTheServersLabels() throws Exception {
        AccountSession.newDevice("device-selection");
        // a selector link (rType 18) on any of the app's screens
        RecViewFactory.getInstance().openRecInfo(TitledScreen.open(), new RecInfo(new JSONObject("{\"rtype\":18}")));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // the server's third category, where the built-in labels name it otherwise
        AccountSession.await("the server's labels", () -> StoreLinks.findText(dialog.getWindow().getDecorView(), "\u6563\u6587"));
        assertFalse(StoreLinks.findText(dialog.getWindow().getDecorView(), "Essays"));
        shot(dialog.getWindow().getDecorView(), "selection");
    }
}
