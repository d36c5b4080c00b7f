package com.obvino.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obvino.GlobalVar;

import jb.activity.mbook.UserModel;
import jb.activity.mbook.bean.BurnConfigBean;
import jb.activity.mbook.dao.AppModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Settings and the login session, saved and read back as a restart does. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void readerSettingsSurviveARestart() {
        LocalSettings settings = LocalSettings.getInstance();
        settings.init(context);
        settings.checkFirstLaunch();
        settings.setPageMode("上下滑屏");
        settings.setVolumeSwitch(true);

        GlobalVar.pageMode = "";
        GlobalVar.volumeSwitch = false;
        settings.checkFirstLaunch();
        assertEquals("上下滑屏", GlobalVar.pageMode);
        assertTrue(GlobalVar.volumeSwitch);
        assertFalse("a second launch is no first launch", GlobalVar.isFirstUser && GlobalVar.isUpdateUser);
    }

    @Test
    public void loginSessionSurvivesARestart() {
        UserInfoStore store = UserInfoStore.getInstance();
        store.init(context);
        GlobalVar.setGGNum("42");
        GlobalVar.nickName = "Ann";
        UserModel.ggid = "42";
        UserModel.nickname = "Ann";
        UserModel.isVipUser = 1;
        UserModel.save();
        store.saveUserInfo();

        GlobalVar.setGGNum("");
        GlobalVar.nickName = "";
        UserModel.ggid = null;
        UserModel.nickname = null;
        UserModel.isVipUser = 0;
        store.loadUserInfo();
        assertEquals("42", GlobalVar.getGGNum());
        assertEquals("Ann", GlobalVar.nickName);
        assertTrue(UserModel.isLogin());
        assertEquals("Ann", UserModel.nickname);
        assertEquals(1, UserModel.isVipUser);
    }

    @Test
    public void adConfigCountersSurviveTheRoundTrip() {
        BurnConfigBean bean = AppModel.get().getConfigBean();
        bean._start_total_showed = 3;
        bean._read_book = "7,";
        bean.save();
        AppModel.get().configBean = null;
        AppModel.get().restore();
        assertEquals(3, AppModel.get().getConfigBean()._start_total_showed);
        assertEquals("7,", AppModel.get().getConfigBean()._read_book);
    }
}
