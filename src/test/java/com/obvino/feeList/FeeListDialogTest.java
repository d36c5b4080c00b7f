package com.obvino.feeList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.obvino.protocol.control.dataControl.ActionResult;
import com.obvino.protocol.control.dataControl.DCFeeList;
import com.obvino.util.UrlParams;
import com.obvino.view.dialog.DialogCallback;

import java.io.DataInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import bookserver.BookServer;
import bookserver.UserStore;
import jb.activity.mbook.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The fee list of a paid chapter, from the server stand-in's 20008 block: the dialog shows the
 * server's prices, and the order it hands back for a reader without coins leaves them unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class FeeListDialogTest {

    private BookServer server;

    @Before
    public void setUp() throws Exception {
        server = BookServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The first block of a funid reply, after checking its type. */
    private byte[] firstBlock(String query, int type) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.address() + "/api?" + query).openConnection();
        assertEquals(200, c.getResponseCode());
        DataInputStream in = new DataInputStream(c.getInputStream());
        try {
            in.readUTF();
            in.readUTF();
            for (int i = in.readInt(); i > 0; i--) {
                in.readUTF();
                in.readUTF();
            }
            assertTrue(in.readInt() > 0);
            assertEquals(type, in.readInt());
            byte[] body = new byte[in.readInt()];
            in.readFully(body);
            return body;
        } finally {
            in.close();
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aPaidChapterShowsTheServersPricesAndAnOrderWithoutCoinsStaysUnpaid() throws Exception {
        UserStore.User user = server.users().loginDevice("fee-test-device");
        final DCFeeList fees = new DCFeeList(firstBlock("funid=4010&bookid=1002&p=3&gg=" + user.ggid, 20008));
        final String[] order = new String[1];
        DialogCallback callback = new DialogCallback() {
            @Override
            public void onResult(DialogInterface dialog, int type, int errorCode, String msg) {
                order[0] = msg;
            }

            @Override
            public Object lookup(String key) {
                return FeeListDialog.DATA_KEY.equals(key) ? fees : null;
            }

            @Override
            public void onCancel(DialogInterface dialog) {
            }

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return false;
            }
        };
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FeeListDialog dialog = new FeeListDialog(activity, R.style.dialog_tran, callback);
        dialog.show();

        String coins = activity.getString(R.string.guli);
        assertEquals(activity.getString(R.string.feelistdialog_1) + "0" + coins, text(dialog.getWindow().getDecorView(), R.id.feellist_balance));
        GridView grid = (GridView) dialog.findViewById(R.id.feeGridView);
        ListAdapter adapter = grid.getAdapter();
        assertEquals(2, adapter.getCount());
        View single = adapter.getView(0, null, grid);
        assertEquals("This chapter", text(single, R.id.fee_item_msg_tv));
        assertEquals("30" + coins, text(single, R.id.fee_item_price_tv));
        View bundle = adapter.getView(1, null, grid);
        assertEquals("The next 2 chapters", text(bundle, R.id.fee_item_msg_tv));
        assertEquals("54/60" + coins, text(bundle, R.id.fee_item_price_tv));

        grid.performItemClick(single, 0, 0);
        assertNotNull(order[0]);
        assertEquals(4010, UrlParams.getInt(order[0], "funid"));
        assertEquals("c_30_3_1,d_1.0", UrlParams.getString(order[0], "busentity"));

        // the order is a link: its query follows the "?"
        ActionResult result = new ActionResult(firstBlock(order[0].substring(order[0].indexOf('?') + 1) + "&gg=" + user.ggid, 20025));
        assertEquals(ActionResult.STATUS_FAILED, result.getFlag());
        assertEquals(0, user.balance);
        assertFalse(user.hasBought(1002, 3));
    }
}
