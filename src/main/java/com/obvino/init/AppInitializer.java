/*
 * Process-wide startup coordinator: init runs once, opening the singleton modules, loading
 * settings and user info, then firing the start requests through refresh. Two server calls are
 * tracked by function id, -1 for the start config and 4490 for the message count. pendingFlags
 * marks a request in flight and successFlags one whose result arrived, and logCheckRequest sends
 * only ids found in neither map. As the request callback, this class clears the pending mark on
 * success or no network, and in onResult records success and applies the data. refresh(true)
 * clears both maps so both calls are sent again.
 */
package com.obvino.init;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.obvino.GlobalVar;
import com.obvino.database.BookManager;
import com.obvino.http.ApiRequest;
import com.obvino.http.RequestExecutor;
import com.obvino.http.ResultCallback;
import com.obvino.prefs.DeviceInfo;
import com.obvino.prefs.LocalSettings;
import com.obvino.prefs.UserInfoStore;
import com.obvino.protocol.WebUrls;
import com.obvino.protocol.control.BaseControl;
import com.obvino.protocol.control.layout.AppConfig;
import com.obvino.protocol.control.layout.CodeMessage;
import com.obvino.protocol.data.StartLogo;
import com.obvino.protocol.data.IdName;
import com.obvino.typeface.TypefaceManager;
import com.obvino.util.AppUtils;
import com.obvino.util.ClientChecker;
import com.obvino.util.ImageLoader;
import com.obvino.util.StatsRecorder;
import com.obvino.util.UrlParams;
import com.jb.chapter.ChapterManager;
import com.jb.css.CssCache;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.List;

import jb.activity.mbook.utils.AppEnvironment;
import jb.activity.mbook.utils.log.Logger;

public class AppInitializer implements ResultCallback {

    private static AppInitializer instance;
    private static boolean initialized = false;
    private Context appContext;

    /**
     * Ids whose onResult has run; an id here is not requested again until refresh(true) clears the
     * map.
     */
    private HashMap<Integer, Boolean> successFlags = new HashMap<Integer, Boolean>();

    /**
     * Ids sent and not yet answered by onSuccess or onNoNetwork; onError leaves the mark in place,
     * so that id is skipped until refresh(true).
     */
    private HashMap<Integer, Boolean> pendingFlags = new HashMap<Integer, Boolean>();

    /**
     * Lazily creates the single instance and on every call replaces appContext with the caller's
     * application context, so no Activity is held.
     */
    public static AppInitializer getInstance(Context context) {
        if (instance == null) {
            instance = new AppInitializer();
        }
        instance.appContext = context.getApplicationContext();
        return instance;
    }

    public void init(final Activity activity, Intent intent) {
        // The static flag is set before any work, so a second call, even from another Activity,
        // returns at once.
        if (initialized) {
            return;
        }
        initialized = true;

        Context context = activity.getApplicationContext();

        // initModules hands LocalSettings, UserInfoStore and the other singletons their context
        // before the calls below use them.
        initModules(context);

        AppConfig.initPrefs(context);

        GlobalVar.init(activity, false);

        GlobalVar.VPS = AppUtils.buildHashParams(activity);

        LocalSettings.getInstance().checkFirstLaunch();

        UserInfoStore.getInstance().loadUserInfo();

        StatsRecorder.init();

        AppEnvironment.init(context);

        ClientChecker.check(context);

        CssCache.load();

        TypefaceManager.getInstance().fetchFontList();

        refresh(false);
    }

    public void initModules(Context context) {
        RequestExecutor.getInstance().init(context);
        UserInfoStore.getInstance().init(context);
        DeviceInfo.getInstance().init(context);
        DeviceInfo.getInstance().loadDeviceInfo();
        // Device ids are set up only when GlobalVar.KA is still null after the stored device info
        // has been loaded.
        if (GlobalVar.KA == null) {
            DeviceInfo.getInstance().initDeviceIds();
        }
        BookManager.getInstance().open(context);
        LocalSettings.getInstance().init(context);
        ImageLoader.getInstance().init(context);
        ChapterManager.getInstance().init(context);
        TypefaceManager.getInstance().init(context);
    }

    public void refresh(boolean refreshAll) {
        // Does nothing until init has run, so early callers cannot send the start requests.
        if (!initialized) {
            return;
        }
        if (refreshAll) {
            pendingFlags.clear();
            successFlags.clear();
        }

        logCheckRequest();
    }

    /**
     * Sends each start request (the start config -1, the message count 4490) that has neither
     * succeeded nor is on its way.
     */
    private void logCheckRequest() {
        Logger.log("auto==> checkRequest");
        // Example: once -1 has succeeded while 4490 is still pending, refresh(false) sends
        // nothing, and refresh(true) empties both maps and sends both again.
        for (int funId : new int[] { -1, 4490 }) {
            if (successFlags.containsKey(funId) || pendingFlags.containsKey(funId)) {
                continue;
            }
            // Marked pending before start, so a refresh during the round trip does not send a
            // duplicate.
            pendingFlags.put(funId, true);
            ApiRequest request = new ApiRequest(funId);
            request.setCallback(this);
            request.start();
        }
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public void onNoNetwork(ApiRequest request) {
        // Clears only the in-flight mark; successFlags is untouched, so the id is sent again on
        // the next refresh unless onResult recorded it.
        int funId = request.getFunId();
        pendingFlags.remove(funId);
    }

    @Override
    public void onSuccess(ApiRequest request) {
        // Success shares the no-network path: both only free the id from pendingFlags.
        onNoNetwork(request);
    }

    @Override
    public void onError(ApiRequest request) {
    }

    @Override
    public void onResult(ApiRequest request, BaseControl data) {
        int funId = request.getFunId();
        switch (funId) {
            // This case reads GlobalVar.startData rather than the data argument.
            case -1:
                successFlags.put(-1, true);
                applyStartData();
                break;
            case 4490:
                successFlags.put(4490, true);
                // The message count arrives as the code of a CodeMessage; it is stored globally
                // and announced with an action_msgcount broadcast for any registered receivers.
                CodeMessage codeMsg = (CodeMessage) data;
                int msgCount = codeMsg.getCode();
                GlobalVar.setSelfMsgCount(msgCount);
                Intent intent = new Intent();
                intent.setAction("action_msgcount");
                appContext.sendBroadcast(intent);
                break;
        }
    }

    private void applyStartData() {
        AppConfig startData = GlobalVar.startData;

        if (!GlobalVar.isUserLocalIp) {
            // Unless a local IP is in use, the host becomes http_prex plus the first tab value,
            // and WebUrls reloads with it.
            GlobalVar.host = GlobalVar.http_prex + startData.getTabs().get(0);
            WebUrls.reload();
        }

        String lPage = startData.getLastKeyword();
        // Tags are joined with a section sign between items. Example: tags a, b, c give "a§b§c",
        // and an empty tag list stores an empty string.
        if (lPage != null && lPage.length() > 0) {
            StringBuffer tagBuffer = new StringBuffer();
            List<String> boolLables = startData.getTagList();
            int tagCount = boolLables.size();
            for (int i = 0; i < tagCount; i++) {
                tagBuffer.append(boolLables.get(i));
                if (i != tagCount - 1) {
                    tagBuffer.append('\u00a7');
                }
            }

            LocalSettings.getInstance().putString("SrchRecBnm", tagBuffer.toString());
            LocalSettings.getInstance().putString("srchutime", lPage);
        }

        // Stored as verupdatecycle; UrlParams.parseInt gets 1 as its second argument.
        int pCycle = UrlParams.parseInt(startData.getSearchKey(), 1);
        LocalSettings.getInstance().putInt("verupdatecycle", pCycle);

        String recomText = startData.getIconUrl();
        if (recomText != null && recomText.length() > 0) {
            LocalSettings.getInstance().putString("bsSuperRecomText", recomText);
        }

        StartLogo logoInfo = startData.getStartLogo();
        if (logoInfo != null) {
            LocalSettings.getInstance().putLong("startLogoStartTime", logoInfo.getStartTime());
            LocalSettings.getInstance().putLong("startLogoEndTime", logoInfo.getEndTime());
            LocalSettings.getInstance().putString("startLogoImgVersion", logoInfo.getImgVersion());
            // Image slots are positional: index 0 is saved as startLogoBGValue, 1 as
            // startLogoValue and 2 as startArtFontValue, and each non-empty URL not yet cached is
            // preloaded with no listener.
            List<IdName> logoImages = logoInfo.getImageList();
            if (logoImages != null) {
                if (logoImages.size() > 0) {
                    String bgUrl = logoImages.get(0).getName();
                    LocalSettings.getInstance().putString("startLogoBGValue", bgUrl);
                    if (bgUrl != null && bgUrl.length() > 0) {
                        if (!ImageLoader.getInstance().isCached(GlobalVar.bookCoverPath, bgUrl)) {
                            ImageLoader.getInstance().loadImage(GlobalVar.bookCoverPath, bgUrl, null);
                        }
                    }
                }
                if (logoImages.size() > 1) {
                    String logoUrl = logoImages.get(1).getName();
                    LocalSettings.getInstance().putString("startLogoValue", logoUrl);
                    if (logoUrl != null && logoUrl.length() > 0) {
                        if (!ImageLoader.getInstance().isCached(GlobalVar.bookCoverPath, logoUrl)) {
                            ImageLoader.getInstance().loadImage(GlobalVar.bookCoverPath, logoUrl, null);
                        }
                    }
                }
                if (logoImages.size() > 2) {
                    String artFontUrl = logoImages.get(2).getName();
                    LocalSettings.getInstance().putString("startArtFontValue", artFontUrl);
                    if (artFontUrl != null && artFontUrl.length() > 0) {
                        if (!ImageLoader.getInstance().isCached(GlobalVar.bookCoverPath, artFontUrl)) {
                            ImageLoader.getInstance().loadImage(GlobalVar.bookCoverPath,
                                    artFontUrl, null);
                        }
                    }
                }
            }
        }

        // A non-empty sign creates the WeChat API object and registers it with that same string as
        // the app id.
        if (GlobalVar.startData.getSign().length() > 0) {
            /** 微信分享 */
            GlobalVar.wxApi = WXAPIFactory.createWXAPI(appContext,
                    GlobalVar.startData.getSign());
            GlobalVar.wxApi.registerApp(GlobalVar.startData.getSign());
        }
    }

}
