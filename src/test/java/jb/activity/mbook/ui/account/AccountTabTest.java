package jb.activity.mbook.ui.account;

import static jb.activity.mbook.AccountSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obvino.BaseActivity;
import com.obvino.GlobalVar;
import com.obvino.view.LoadingView;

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
import jb.activity.mbook.business.login.UserLoginActivity;

/**
 * The account tab signs the device in against the book server and shows what the server says
 * about the user; QQ and WeChat sign-in, which are not rebuilt, report that they cannot run.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTabTest {

    /** The main screen's part that holds the account tab. */
    public static class Host extends BaseActivity {
        AccountFragment tab;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout frame = new FrameLayout(this);
            setContentView(frame);
            tab = new AccountFragment(this, frame);
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        AccountSession.server();
    }

    @Test
    public void theTabSignsTheDeviceInAndShowsTheUser() throws Exception {
        AccountSession.newDevice("device-account-tab");
        AccountSession.declare(Host.class);
        final Host host = Robolectric.buildActivity(Host.class).setup().get();
        final TextView name = (TextView) host.findViewById(R.id.tv_displayName);
        assertEquals(host.getString(R.string.bookaccountfragment_20), name.getText().toString());

        // Shown while signed out: the tab signs in (c=Api&m=home&a=login by the device key).
        host.tab.onVisible();
        await("sign-in", new Callable<Boolean>() {
            public Boolean call() {
                return UserModel.isLogin();
            }
        });
        UserStore.User user = AccountSession.server().users().byDevice("device-account-tab");
        assertEquals(user.ggid, UserModel.ggid);
        assertEquals(user.ggid, GlobalVar.getGGNum());
        assertEquals(user.name, UserModel.nickname);

        // Shown again: the user info (a=userinfo) fills the tab.
        AccountSession.server().users().setBalance(user.ggid, 30);
        host.tab.onVisible();
        final TextView coins = (TextView) host.findViewById(R.id.tv_account_tip);
        final String thirty = "30" + host.getString(R.string.vip_account_coin);
        await("user info", new Callable<Boolean>() {
            public Boolean call() {
                return thirty.equals(coins.getText().toString());
            }
        });
        assertEquals(user.name, name.getText().toString());
        assertEquals(host.getString(R.string.string_gg_num_format, user.ggid),
                ((TextView) host.findViewById(R.id.tv_gg_name)).getText().toString());
        assertEquals(user.ggid, UserModel.getUserInfo().ggid);
        assertEquals(0, UserModel.isVipUser);
    }

    @Test
    public void qqAndWechatSignInSayTheyCannotRun() throws Exception {
        AccountSession.newDevice("device-login-screen");
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        LoadingView loading = (LoadingView) login.findViewById(R.id.loadingview);

        login.findViewById(R.id.login_wechat).performClick();
        await("WeChat tip", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals("请安装微信后再尝试微信登录", ShadowToast.getTextOfLatestToast());
        assertFalse(loading.isShown());

        login.findViewById(R.id.login_qq).performClick();
        await("QQ tip", new Callable<Boolean>() {
            public Boolean call() {
                return login.getString(R.string.userloginview2_3).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(loading.isShown());
        assertFalse(UserModel.isLogin());
        assertNull(UserModel.ggid);
        assertTrue(GlobalVar.getGGNum().isEmpty());
    }
}
