/*
 * Process-wide store for the signed-in user. save and restore copy the public static profile
 * fields to and from default preferences under fixed keys. A non-empty ggid means logged in, and
 * every method returns early or returns null without one. User info and experience are stored as
 * Gson JSON under keys suffixed with ggid, so each account has its own copy. Each is also cached
 * in memory and tagged with the ggid it was loaded for.
 */
package jb.activity.mbook;

import android.text.TextUtils;

import com.obvino.GlobalVar;
import com.google.gson.Gson;

import jb.activity.mbook.bean.new1.NewExperienceBean;
import jb.activity.mbook.bean.new1.NewUserInfo;
import jb.activity.mbook.utils.PreferenceUtils;

public class UserModel {
    public static String ggid;

    public static String nickname;
    public static String avatarurl;
    public static String logintype;

    public static String phone;

    public static int isVipUser;
    private static NewUserInfo cachedUserInfo;
    private static String cachedUserInfoGgid;
    private static NewExperienceBean cachedExperience;
    private static String cachedExperienceGgid;

    /**
     * The cache is replaced before the write, so a following getUserInfo returns this same object
     * without parsing the JSON again.
     */
    public static void saveUserInfo(NewUserInfo userInfo) {
        if (userInfo == null || TextUtils.isEmpty(ggid)) {
            return;
        }
        cachedUserInfo = userInfo;
        cachedUserInfoGgid = ggid;
        PreferenceUtils.setDefaultString(BurnApp.getInstance(), "userinfo" + ggid,
                new Gson().toJson(userInfo));
    }

    public static NewUserInfo getUserInfo() {
        if (TextUtils.isEmpty(ggid)) {
            return null;
        }

        // The cache is filled lazily on first read and is reloaded when ggid changes; the save
        // methods also replace it.
        if (cachedUserInfo == null || !ggid.equals(cachedUserInfoGgid)) {
            // For example, with ggid "42" the key is "userinfo42". A missing or empty value
            // returns null and leaves the old cache untouched.
            String json = PreferenceUtils.getStringByKey(BurnApp.getInstance(), "userinfo" + ggid);
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            cachedUserInfo = new Gson().fromJson(json, NewUserInfo.class);
            cachedUserInfoGgid = ggid;
        }
        return cachedUserInfo;
    }

    /**
     * Mirrors saveUserInfo, using the "userexperience" key prefix and its own cache pair.
     */
    public static void saveUserExperience(NewExperienceBean bean) {
        if (bean == null || TextUtils.isEmpty(ggid)) {
            return;
        }
        cachedExperience = bean;
        cachedExperienceGgid = ggid;
        PreferenceUtils.setDefaultString(BurnApp.getInstance(), "userexperience" + ggid,
                new Gson().toJson(bean));
    }

    public static NewExperienceBean getUserExperience() {
        if (TextUtils.isEmpty(ggid)) {
            return null;
        }
        // Same rule as getUserInfo: reload when the cache is empty or was loaded for a different
        // ggid.
        if (cachedExperience == null || !ggid.equals(cachedExperienceGgid)) {
            String json = PreferenceUtils.getStringByKey(BurnApp.getInstance(), "userexperience" + ggid);
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            cachedExperience = new Gson().fromJson(json, NewExperienceBean.class);
            cachedExperienceGgid = ggid;
        }
        return cachedExperience;
    }

    public static boolean isLogin() {
        return !TextUtils.isEmpty(ggid);
    }

    /**
     * Nothing is written while logged out, so the stored fields keep the last account's values.
     * The VIP flag goes under "user"/"vip" rather than the default string keys.
     */
    public static void save() {
        if (TextUtils.isEmpty(ggid)) {
            return;
        }
        PreferenceUtils.setDefaultString(BurnApp.getInstance(), "ggid", ggid);
        PreferenceUtils.setDefaultString(BurnApp.getInstance(), "nickname", nickname);
        PreferenceUtils.setDefaultString(BurnApp.getInstance(), "avatarurl", avatarurl);
        PreferenceUtils.setDefaultString(BurnApp.getInstance(), "logintype", logintype);
        PreferenceUtils.setDefaultString(BurnApp.getInstance(), "user_phone", phone);
        PreferenceUtils.setIntPref(BurnApp.getInstance(), "user","vip",isVipUser);
    }

    /**
     * Reads every field back, with VIP defaulting to 0, and then passes ggid to
     * GlobalVar.setGGNum. ggid may come back null or empty, which isLogin treats as logged out.
     */
    public static void restore() {
        ggid = PreferenceUtils.getStringByKey(BurnApp.getInstance(), "ggid");
        nickname = PreferenceUtils.getStringByKey(BurnApp.getInstance(), "nickname");
        avatarurl = PreferenceUtils.getStringByKey(BurnApp.getInstance(), "avatarurl");
        logintype = PreferenceUtils.getStringByKey(BurnApp.getInstance(), "logintype");

        phone = PreferenceUtils.getStringByKey(BurnApp.getInstance(), "user_phone");
        isVipUser = PreferenceUtils.getIntPref(BurnApp.getInstance(), "user","vip",0);

        GlobalVar.setGGNum(ggid);
    }
}
