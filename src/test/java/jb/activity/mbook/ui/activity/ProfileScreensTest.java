package jb.activity.mbook.ui.activity;

import static jb.activity.mbook.AccountSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;


import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import bookserver.UserStore;
import jb.activity.mbook.AccountSession;
import jb.activity.mbook.R;
import jb.activity.mbook.UserModel;

/**
 * The profile screens against the book server stand-in: binding a mobile by SMS code from the
 * profile's mobile row (a wrong code shows the server's message and binds nothing) and changing
 * the nickname.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileScreensTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AccountSession.server();
    }

    private static void awaitToast(final String text) throws Exception {
        await("toast " + text, new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void aWrongCodeShowsTheServersMessageAndTheRightOneBindsTheMobile() throws Exception {
        final UserStore.User user = AccountSession.signedIn("device-bind-mobile");
        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        profile.findViewById(R.id.rl_mobile).performClick();
        final BindMobileActivity screen = AccountSession.open(profile, BindMobileActivity.class);
        ((EditText) screen.findViewById(R.id.et_phone)).setText("13812345678");
        screen.findViewById(R.id.tv_get_code).performClick();
        awaitToast("验证码发送成功");
        String sent = AccountSession.server().users().newSmsCode("13812345678");

        ((EditText) screen.findViewById(R.id.et_code)).setText(sent.equals("111111") ? "222222" : "111111");
        screen.findViewById(R.id.tv_confirm).performClick();
        awaitToast("wrong code");
        assertNull(UserModel.phone);
        assertEquals("", user.phone);
        assertFalse(screen.isFinishing());

        ((EditText) screen.findViewById(R.id.et_code)).setText(sent);
        screen.findViewById(R.id.tv_confirm).performClick();
        awaitToast("绑定成功");
        assertEquals("13812345678", UserModel.phone);
        assertEquals("13812345678", user.phone);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aNewNicknameReachesTheServerAndTheProfile() throws Exception {
        UserStore.User user = AccountSession.signedIn("device-nickname");
        ModifyNameActivity screen = Robolectric.buildActivity(ModifyNameActivity.class).setup().get();
        EditText input = (EditText) screen.findViewById(R.id.et_nickname);
        assertEquals(user.name, input.getText().toString());

        input.setText("Night Reader");
        screen.findViewById(R.id.tv_confirm).performClick();
        awaitToast("修改成功");
        assertEquals("Night Reader", user.name);
        assertEquals("Night Reader", UserModel.nickname);

        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        assertEquals("Night Reader", ((TextView) profile.findViewById(R.id.tv_nick_name)).getText().toString());
        assertEquals(user.ggid, ((TextView) profile.findViewById(R.id.tv_gg_id)).getText().toString());
    }
}
