package com.obvino.help;

import static jb.activity.mbook.AccountSession.open;
import static jb.activity.mbook.AccountSession.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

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

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
