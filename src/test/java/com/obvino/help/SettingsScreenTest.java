package com.obvino.help;

import static jb.activity.mbook.AccountSession.await;
import static jb.activity.mbook.AccountSession.open;
import static jb.activity.mbook.AccountSession.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvino.fragment.BookFragmentActivity;
import com.obvino.http.AndroidUrlConnections;
import com.obvino.view.dialog.ConfirmDialog;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import jb.activity.mbook.AccountSession;
import jb.activity.mbook.BurnApp;
import jb.activity.mbook.R;
import jb.activity.mbook.ui.account.AccountTabTest;

/** The settings screen, opened from the account tab: a language and a skin chosen there change the screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsScreenTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AccountSession.server();
    }

    @Test
    public void aLanguageAndASkinChosenInTheSettingsChangeTheScreens() throws Exception {
        AccountSession.newDevice("device-settings");
        AccountSession.declare(AccountTabTest.Host.class);
        AccountTabTest.Host host = Robolectric.buildActivity(AccountTabTest.Host.class).setup().get();
        // The account tab's settings button.
        host.findViewById(R.id.fl_custom_2).performClick();
        HelpActivity settings = open(host, HelpActivity.class);
        assertTrue(texts(settings.findViewById(R.id.topview)).contains("Settings"));

        // Simplified Chinese: the screen starts again in that language.
        settings.findViewById(R.id.setting_llyt_language).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        assertEquals("zh-CN", BurnApp.getWebLang());
        assertTrue(settings.isFinishing());
        HelpActivity chinese = open(settings, HelpActivity.class);
        assertTrue(texts(chinese.findViewById(R.id.topview)).contains("设置"));
        assertEquals("简体中文", text(chinese, R.id.setting_tv_languagetype));

        // The night skin: the open screen redraws with it.
        assertEquals("日间", text(chinese, R.id.setting_tv_skintype));
        chinese.findViewById(R.id.setting_llyt_skin).performClick();
        AlertDialog skins = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(skins).clickOnItem(1);
        idle();
        assertEquals(1, BurnApp.getSkinId());
        assertEquals("夜间", text(chinese, R.id.setting_tv_skintype));
        AccountSession.shot(chinese.getWindow().getDecorView(), "account-settings");
    }

    @Test
    public void theVersionLineTellsWhenTheUpdateItsRowAsksForIsDownloaded() throws Exception {
        AndroidUrlConnections.install();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AccountSession.newDevice("device-settings-update");
        // The main screen takes the update broadcast and starts the download.
        AccountSession.declare(BookFragmentActivity.class);
        Robolectric.buildActivity(BookFragmentActivity.class).setup();
        final HelpActivity settings = Robolectric.buildActivity(HelpActivity.class).setup().get();
        AccountSession.server().account().publishRelease(2, "2.0", "1.Faster pages");
        try {
            settings.findViewById(R.id.help_version_updata).performClick();
            await("the update dialog", new Callable<Boolean>() {
                public Boolean call() {
                    return ShadowDialog.getLatestDialog() instanceof ConfirmDialog;
                }
            });
            ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok).performClick();
            await("the version line", new Callable<Boolean>() {
                public Boolean call() {
                    return settings.getString(R.string.helpactivity_3).equals(text(settings, R.id.help_now_version));
                }
            });
            AccountSession.shot(settings.getWindow().getDecorView(), "settings-update");
        } finally {
            AccountSession.server().account().publishRelease(0, null, null);
        }
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
