/*
 * Application subclass that installs multidex and a two-process daemon configuration before
 * onCreate. In onCreate it publishes itself as a singleton, starts the statistics, payment,
 * buy-channel, measurement, web-kernel and crash SDKs, and schedules a statistics upload every 8
 * hours. Locale and skin are kept in static fields: onCreate loads them from PreferenceUtils, and
 * two receivers update them, persist them and announce each change by local broadcast.
 * updateLocale is the one place that pushes currentLocale into the resources. The static getters
 * read this state, so they depend on onCreate having run.
 */
package jb.activity.mbook;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Debug;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.obvino.GlobalVar;
import com.cs.bd.buychannel.BuyChannelApi;
import com.cs.bd.buychannel.BuyChannelSettings;
import com.cs.bd.buychannel.BuyChannelUpdateListener;
import com.cs.bd.buychannel.BuySdkInitParams;
import com.cs.bd.daemon.DaemonConfig;
import com.tortetix.gomopay.GomoPayApi;
import com.tortetix.gomopay.googlepay.core.PayHelper;
import com.tortetix.gomopay.googlepay.core.PayResult;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.jb.page.MeasureTool;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.open.d.d_2;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsListener;

import java.io.IOException;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import jb.activity.mbook.dao.BookShelfDao;
import jb.activity.mbook.guard.Receiver1;
import jb.activity.mbook.guard.Receiver2;
import jb.activity.mbook.guard.Service1;
import jb.activity.mbook.guard.Service2;
import jb.activity.mbook.utils.LocaleHelper;
import jb.activity.mbook.utils.PreferenceUtils;
import jb.activity.mbook.utils.core.AppBootstrap;
import jb.activity.mbook.utils.log.Logger;

public class BurnApp extends MultiDexApplication {
    /**
     * Assigned in onCreate, so getInstance returns null before then, including inside
     * attachBaseContext.
     */
    private static BurnApp instance;

    private LocalBroadcastManager localBroadcastManager;
    /**
     * True means the app follows the system language. onCreate overwrites this default with the
     * stored preference.
     */
    private static boolean autoLocale = true;
    /**
     * Null until onCreate assigns it. getLocaleCode, isLocale and getWebLang dereference it
     * without a check.
     */
    private static Locale currentLocale;
    private static int skinId;
    private static int skinStyle;
    /**
     * Both values are reset and refilled by loadOldUserMsg, then passed to the buy-channel builder
     * only when isOldUser is true.
     */
    private static String oldBuyChannel;
    private static boolean isOldUser;
    /**
     * In-memory cache for the advertising id, filled by getGoogleId either from preferences or
     * from its background thread.
     */
    private static String googleId;

    /**
     * Runs before onCreate, so instance is still null here. For that reason the daemon config is
     * built from the base context passed in rather than from getInstance.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);

        // 注册服务进程
        com.cs.bd.daemon.DaemonClient.getInstance().init(buildDaemonConfig(base));
        com.cs.bd.daemon.DaemonClient.getInstance().onAttachBaseContext(base);
    }

    public static BurnApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before initSdks, which reads instance for the package name and for every SDK
        // context it passes.
        BurnApp.instance = this;
        initSdks();
        MeasureTool.getInstance().init(instance);

        AppBootstrap.init(this);

        // All three listener callbacks are empty. The listener is set before initX5Environment is
        // called.
        com.tencent.smtt.sdk.QbSdk.setTbsListener(new com.tencent.smtt.sdk.TbsListener() {
            @Override
            public void onDownloadFinish(int i) {
            }

            @Override
            public void onInstallFinish(int i) {
            }

            @Override
            public void onDownloadProgress(int i) {
            }
        });
        //x5内核初始化接口
        com.tencent.smtt.sdk.QbSdk.initX5Environment(this, null);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Both receivers share one filter. The local manager delivers the in-app action strings,
        // and the system registration delivers ACTION_CONFIGURATION_CHANGED. Each receiver ignores
        // any action it does not test for.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        intentFilter.addAction("jb.activity.mbook.action.LANGUAGE_CHANGED_TOFL");
        intentFilter.addAction("jb.activity.mbook.action.LANGUAGE_CHANGED_TOCN");
        intentFilter.addAction("jb.activity.mbook.action.LANGUAGE_CHANGED_TOTW");
        intentFilter.addAction("jb.activity.mbook.action.SKIN_CHANGTO_NEW");
        intentFilter.addAction("jb.activity.mbook.action_NIGHT_MODE_CHANGED");
        localBroadcastManager.registerReceiver(languageReceiver, intentFilter);
        this.getInstance().registerReceiver(systemConfigReceiver, intentFilter);

        // Needs localBroadcastManager to be assigned first, because updateLocale broadcasts
        // through it. In auto mode the system locale replaces the stored one and is always
        // applied. In manual mode the stored locale is applied only when LocaleHelper reports a
        // different one.
        autoLocale = PreferenceUtils.isFollowingSystem(this.getInstance());
        currentLocale = PreferenceUtils.getLocaleSetting(this.getInstance());
        if (autoLocale) {
            currentLocale = LocaleHelper.getInstance().getLocale();
            updateLocale();
        } else if (!currentLocale.equals(LocaleHelper.getInstance().getLocale())) {
            updateLocale();
        }

        // Caching the skin id and style lets the SKIN_CHANGTO_NEW handler tell a real change from
        // a repeated request.
        skinId = PreferenceUtils.getSkinId(this.getInstance());
        skinStyle = PreferenceUtils.getSkinType(this.getInstance());

        initCrashAndChannel();
        restoreBookShelf();
    }

    private void restoreBookShelf() {
        BookShelfDao.getInstance().restore(this);
    }

    private void initCrashAndChannel() {
        // If the call returns null or an empty string, the channel falls back to "1". This way the
        // crash reporter strategy and the com.d.a.b_2 call below always get a non-empty channel.
        GlobalVar.channel = com.c.a.a.g.a(this);
        if (TextUtils.isEmpty(GlobalVar.channel)) {
            GlobalVar.channel = "1";
        }
        Logger.log("walle channel>>>" + GlobalVar.channel);
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
        strategy.setAppChannel(GlobalVar.channel);
        Bugly.init(this, "YOUR_BUGLY_APP_ID", false, strategy);
        com.d.a.b_2.a(
                new com.d.a.b_2.b_3(this, "YOUR_UMENG_APP_KEY", GlobalVar.channel));
    }

    public static void setCrashUserId(String userId) {
        CrashReport.setUserId(userId);
    }

    /**
     * Unregisters through the same two registrars used in onCreate: the application context for
     * systemConfigReceiver and the local manager for languageReceiver.
     */
    @Override
    public void onTerminate() {
        this.getInstance().unregisterReceiver(systemConfigReceiver);
        localBroadcastManager.unregisterReceiver(languageReceiver);
        super.onTerminate();
    }

    /**
     * Handles only ACTION_CONFIGURATION_CHANGED. For example, if the system switches to en-US
     * while autoLocale is true, the app stores traditional Chinese and applies it through
     * updateLocale.
     */
    private BroadcastReceiver systemConfigReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_CONFIGURATION_CHANGED.equals(intent.getAction())) {
                if (autoLocale) {
                    // Nothing to do when the system locale already matches the app locale.
                    if (LocaleHelper.getInstance().getLocale().equals(currentLocale)) {
                        return;
                    }
                    if (LocaleHelper.getInstance().getLocale().equals(Locale.SIMPLIFIED_CHINESE)
                            || LocaleHelper.getInstance().getLocale().equals(Locale.TRADITIONAL_CHINESE)) {
                        // currentLocale changes only when setLanguage returns true. The
                        // NONEEDRESTAR broadcast goes out even if the save fails, and updateLocale
                        // is not called on this path.
                        if (PreferenceUtils.setLanguage(getInstance(), LocaleHelper.getInstance().getLocale())) {
                            currentLocale = LocaleHelper.getInstance().getLocale();
                        }
                        // 系统语言仍为中文，只通知界面，不重新加载全局语言配置
                        localBroadcastManager.sendBroadcast(new Intent("jb.activity.mbook.action.LANGUAGE_CHANGED_NONEEDRESTAR"));
                    } else {
                        // Any non-Chinese system locale is mapped to traditional Chinese.
                        if (PreferenceUtils.setLanguage(getInstance(), Locale.TRADITIONAL_CHINESE)) {
                            currentLocale = Locale.TRADITIONAL_CHINESE;
                            updateLocale();
                        }
                    }
                } else {
                    // In manual mode, a system change can overwrite the resource locale, so the
                    // chosen locale is pushed back whenever LocaleHelper reports a different one.
                    if (!currentLocale.equals(LocaleHelper.getInstance().getLocale())) {
                        updateLocale();
                    }
                }
            }
        }
    };


    /**
     * Each action is tested separately, and the state flags change only after the matching
     * PreferenceUtils write returns true. If the write fails, autoLocale and currentLocale keep
     * their old values.
     */
    private BroadcastReceiver languageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() == "jb.activity.mbook.action.LANGUAGE_CHANGED_TOFL") {
                // 跟随系统
                LocaleHelper.getInstance().resetLocale();
                // When the app already follows the system, this action does nothing beyond the
                // reset.
                if (!autoLocale) {
                    if (PreferenceUtils.setFollowingSystem(getInstance(), true)) {
                        autoLocale = true;
                        // A Chinese system locale is kept as is. Any other locale becomes
                        // traditional Chinese, the same mapping used in systemConfigReceiver.
                        if (!(LocaleHelper.getInstance().getLocale().equals(Locale.SIMPLIFIED_CHINESE)
                                || LocaleHelper.getInstance().getLocale().equals(Locale.TRADITIONAL_CHINESE))) {
                            if (PreferenceUtils.setLanguage(getInstance(), Locale.TRADITIONAL_CHINESE)) {
                                currentLocale = Locale.TRADITIONAL_CHINESE;
                                updateLocale();
                            }
                        } else {
                            if (PreferenceUtils.setLanguage(getInstance(), LocaleHelper.getInstance().getLocale())) {
                                currentLocale = LocaleHelper.getInstance().getLocale();
                                updateLocale();
                            }
                        }
                    }
                }
            }
            if (intent.getAction() == "jb.activity.mbook.action.LANGUAGE_CHANGED_TOCN") {
                //cn
                LocaleHelper.getInstance().resetLocale();
                // Leaving auto mode is persisted first. Simplified Chinese is then saved and
                // applied only if it is not already current, so a repeated request causes no extra
                // LANGUAGE_CHANGED broadcast.
                if (autoLocale) {
                    if (PreferenceUtils.setFollowingSystem(getInstance(), false)) {
                        autoLocale = false;
                        if (!currentLocale.equals(Locale.SIMPLIFIED_CHINESE)) {
                            if (PreferenceUtils.setLanguage(getInstance(), Locale.SIMPLIFIED_CHINESE)) {
                                currentLocale = Locale.SIMPLIFIED_CHINESE;
                                updateLocale();
                            }
                        }
                    }
                } else {
                    if (!currentLocale.equals(Locale.SIMPLIFIED_CHINESE)) {
                        if (PreferenceUtils.setLanguage(getInstance(), Locale.SIMPLIFIED_CHINESE)) {
                            currentLocale = Locale.SIMPLIFIED_CHINESE;
                            updateLocale();
                        }
                    }
                }
            }
            if (intent.getAction() == "jb.activity.mbook.action.LANGUAGE_CHANGED_TOTW") {
                //tw
                LocaleHelper.getInstance().resetLocale();
                // Same sequence as the simplified Chinese branch, with traditional Chinese as the
                // target.
                if (autoLocale) {
                    if (PreferenceUtils.setFollowingSystem(getInstance(), false)) {
                        autoLocale = false;
                        if (!currentLocale.equals(Locale.TRADITIONAL_CHINESE)) {
                            if (PreferenceUtils.setLanguage(getInstance(), Locale.TRADITIONAL_CHINESE)) {
                                currentLocale = Locale.TRADITIONAL_CHINESE;
                                updateLocale();
                            }
                        }
                    }
                } else {
                    if (!currentLocale.equals(Locale.TRADITIONAL_CHINESE)) {
                        if (PreferenceUtils.setLanguage(getInstance(), Locale.TRADITIONAL_CHINESE)) {
                            currentLocale = Locale.TRADITIONAL_CHINESE;
                            updateLocale();
                        }
                    }
                }
            }
            if (intent.getAction() == "jb.activity.mbook.action.SKIN_CHANGTO_NEW") {
                // The new skin values are read back from preferences rather than from the intent.
                // SKIN_CHANGED is sent only when the id or the style differs from the cached pair.
                int nowSkinId = PreferenceUtils.getSkinId(getInstance());
                int nowSkingStyle = PreferenceUtils.getSkinType(getInstance());
                if (nowSkinId != skinId || nowSkingStyle != skinStyle) {
                    skinId = nowSkinId;
                    skinStyle = nowSkingStyle;
                    localBroadcastManager.sendBroadcast(new Intent("jb.activity.mbook.action.SKIN_CHANGED"));
                }
            }
            if (intent.getAction() == "jb.activity.mbook.action_NIGHT_MODE_CHANGED") {
                // Relayed as NIGHT_MODE_TURN without checking any state.
                localBroadcastManager.sendBroadcast(new Intent("jb.activity.mbook.action_NIGHT_MODE_TURN"));

            }
        }
    };

    public static boolean isAutoLanguage() {
        return autoLocale;
    }

    /**
     * Changes the Configuration object taken from the resources, then applies it with
     * updateConfiguration. After that it sends LANGUAGE_CHANGED, which needs localBroadcastManager
     * to be set.
     */
    private void updateLocale() {
        Configuration config = getInstance().getResources().getConfiguration();
        config.locale = currentLocale;
        Logger.log("updateConfigurationWithLocale:" + currentLocale);
        getInstance().getResources().updateConfiguration(config, null);
        localBroadcastManager.sendBroadcast(new Intent("jb.activity.mbook.action.LANGUAGE_CHANGED"));
    }

    /**
     * Country comes before language. Locale.SIMPLIFIED_CHINESE gives "CN" + "zh" = "CNzh", and
     * Locale.TRADITIONAL_CHINESE gives "TWzh". isLocale compares against this same form.
     */
    public final static String getLocaleCode() {
        return currentLocale.getCountry() + currentLocale.getLanguage();
    }

    public final static boolean isLocale(String lang) {
        if ((currentLocale.getCountry() + currentLocale.getLanguage()).equals(lang))
            return true;
        else
            return false;
    }

    /**
     * Only simplified Chinese maps to "zh-CN". Every other locale, traditional Chinese included,
     * yields "zh-TW".
     */
    public static String getWebLang() {
        if (currentLocale.equals(Locale.SIMPLIFIED_CHINESE)) {
            return "zh-CN";
        } else if (currentLocale.equals(Locale.TRADITIONAL_CHINESE)) {
            return "zh-TW";
        } else {
            return "zh-TW";
        }
    }

    public static int getSkinId() {
        return skinId;
    }

    public static int getSkinStyle() {
        return skinStyle;
    }

    /**
     * Pairs each process with its own service and receiver class names. The first runs under the
     * package name, the second under the package name plus ":process2".
     */
    private DaemonConfig buildDaemonConfig(Context context) {
        // 进程1：包名
        // 进程2：包名:process2
        DaemonConfig.ProcessConfig one = new DaemonConfig.ProcessConfig(
                context.getPackageName(),
                Service1.class.getCanonicalName(),
                Receiver1.class.getCanonicalName()
        );

        DaemonConfig.ProcessConfig two = new DaemonConfig.ProcessConfig(
                context.getPackageName() + ":process2",
                Service2.class.getCanonicalName(),
                Receiver2.class.getCanonicalName()
        );

        DaemonConfig config = new DaemonConfig(one, two);
        // The watch interval is 5, in whatever unit DaemonConfig defines.
        config.setWatchInterval(5);

        return config;
    }


    private void initSdks() {
        final String pkgName = instance.getPackageName();
        // The package name is used for both ids, and the provider authority is the package name
        // plus ".staticsdkprovider".
        com.cs.statistic.StatisticsManager.initBasicInfo(pkgName, pkgName, pkgName + ".staticsdkprovider");

        // Debug mode is switched on and then off, so it ends up false.
        com.cs.statistic.StatisticsManager.getInstance(instance).setDebugMode(true);
        com.cs.statistic.StatisticsManager.getInstance(instance).setDebugMode(false);
        // Runs before the getGoogleId call below, which also goes through d_2.a to reach its
        // preferences.
        d_2.a(instance);

        // On a first launch this usually logs "UNABLE-TO-RETRIEVE", while the background fetch is
        // still running.
        Log.e("Book", "googleId:" + BurnApp.getGoogleId(instance));
        // The payment setup is wrapped in a try so that an exception here does not stop the steps
        // after it: A/B bucket, buy channel and uploads. The setup listener only logs.
        try {
            GomoPayApi.enableLog(true);
            //此处请替换为您自己的Google Play公钥
            GomoPayApi.init(instance, "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAqIyto89TlJBY70xYHRHULdY3NCwG+jQvF///3LHYT9D3NjpboTX6GHkau7J8SZP7Xk3f49jdtTF2ehhudUWOANRjvNzzUoc1TTmf6qBROFPP6gQZbPpxE1nfRECX3kNSv1oF9HquDiWCMlXlsSnKQJAIFJnaTLPsDE9visVW5GNPsWQcGn1b7LfRDRe5/479XX08bxlxtZSYic0yWgpIQS7UTgeMLgI0GefGPuNLk5EFiEtExZTMhZ0+q9mLBaS9Oyb8iMLg3CqXfrs8g5dveBgnIDXlHh4+Q2B9MRyRrCfA+lWwc12Gk9Me3k35lanUjwnCFr/Tw5b5+qtZxgHs4QIDAQAB");
            GomoPayApi.setOnIabSetupFinishedListener(new PayHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(PayResult arg0) {
                    Log.e("ads", "onIabSetupFinished");
                }

                @Override
                public void onServiceDisconnected() {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The value -1 marks an unset bucket. The first launch draws from Random.nextInt(10), so 0
        // to 9, and stores it under "ab"/"random". Later launches reuse it. For example, a draw of
        // 7 is later uploaded as "7".
        int random = PreferenceUtils.getIntPref(instance, "ab", "random", -1);
        if (random == -1) {
            random = new Random().nextInt(10);
            PreferenceUtils.setIntPref(instance, "ab", "random", random);
        }
        GlobalVar.abRom = random;

        // Uploads once right away. scheduleUpload then repeats the upload every 8 hours.
        BurnApp.initBuyChannel(BurnApp.instance);
        uploadStatistics();
        scheduleUpload();
    }

    public static void initBuyChannel(Application context) {
        BuyChannelApi.preInit(true, BurnApp.instance);
        // Must run before the builder is filled, because isOldUser and oldBuyChannel are read at
        // the check below.
        loadOldUserMsg(context);
        BuySdkInitParams.Builder builder = new BuySdkInitParams.Builder("294", 1655, "302", new BuySdkInitParams.IProtocal19Handler() {
            @Override
            public void uploadProtocal19() {
                Log.e("buychannelsdk", "uploadProtocal19.....");
                com.cs.statistic.StatisticsManager.getInstance(BurnApp.instance).uploadProtocol19("395", "200", false, false, "", GlobalVar.isFirstUser, null);
            }
        }, false, "YOUR_BUYCHANNEL_ACCESS_KEY", "YOUR_BUYCHANNEL_SECRET_KEY");

        if (isOldUser) {
            builder.isOldUserWithoutSdk(isOldUser);
            builder.oldBuyChannel(oldBuyChannel);
        }

        BuyChannelApi.setDebugMode();
        BuyChannelApi.init(context, builder.build());
        // The listener only logs the updated channel.
        BuyChannelApi.registerBuyChannelListener(context, new BuyChannelUpdateListener() {
            @Override
            public void onBuyChannelUpdate(String buyChannel) {
                Log.i("buychannelsdk", "[DemoApplication::onBuyChannelUpdate] buyChannel:" + buyChannel);
            }
        });
        Debug.stopMethodTracing();
    }

    /**
     * Parses a stored message split on the literal "%26". Examples: "true" sets isOldUser with no
     * channel; "abc" sets only the channel; "abc%26true" sets both. Three or more parts leave both
     * reset, and a null or empty message skips parsing.
     */
    private static void loadOldUserMsg(Context context) {
        String oldUserMsg = BuyChannelSettings.getInstance(context).getPreferences(context).getString("oldUserMsg", null);

        oldBuyChannel = null;
        isOldUser = false;

        Log.e("buychannelsdk", "获取buyChannel,[DemoActivity::getOldUserMsg]   oldUserMsg:" + oldUserMsg);
        if (!TextUtils.isEmpty(oldUserMsg)) {
            // split drops trailing empty strings, so "abc%26" yields one element and is treated as
            // the channel "abc".
            String[] array = oldUserMsg.split("%26");

            if (array.length < 2) {
                if (array[0].equals(Boolean.FALSE.toString()) || array[0].equals(Boolean.TRUE.toString())) {
                    isOldUser = Boolean.parseBoolean(array[0]);
                } else {
                    oldBuyChannel = array[0];
                }
            }
            // 两段格式：渠道%26是否老用户
            if (array.length == 2) {
                oldBuyChannel = array[0];
                isOldUser = Boolean.parseBoolean(array[1]);
            }
            Log.e("buychannelsdk", "获取buyChannel,[DemoActivity::onClick]   isOldUser:" +
                    isOldUser + ",buyChannel:" + oldBuyChannel);
        }
    }

    public void scheduleUpload() {
        // The first emission comes after 8 hours, not at once. observeOn moves each upload to the
        // io scheduler. The returned Disposable is not kept, so nothing in this class stops the
        // timer.
        Observable.interval(8, TimeUnit.HOURS).observeOn(Schedulers.io()).subscribe(new io.reactivex.functions.Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                Log.e("StatisticsManager", "startUpload19Alarm");
                uploadStatistics();
            }
        }, new io.reactivex.functions.Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Logger.log(throwable.getMessage());
            }
        });
    }

    public void uploadStatistics() {
        Log.e("StatisticsManager", "upload19Statistics");


        // The A/B bucket from initSdks is sent as a string in the fifth argument.
        com.cs.statistic.StatisticsManager.getInstance(instance)
                .uploadProtocol19("395", "200", false, false, String.valueOf(GlobalVar.abRom), GlobalVar.isFirstUser, null);
    }

    /**
     * Three tiers: the in-memory cache, then the "google" preferences, then a background fetch.
     * The fetch path returns "UNABLE-TO-RETRIEVE" at once. Each call made while no id is known
     * starts another thread.
     */
    public static String getGoogleId(final Context context) {
        if (!TextUtils.isEmpty(googleId)) {
            return googleId;
        }
        SharedPreferences sharedPreferences = d_2.a("google", 0);
        googleId = sharedPreferences.getString("googleId", null);
        if (!TextUtils.isEmpty(googleId)) {
            return googleId;
        }


        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        // The static field is assigned even when the fetch returns null. Only a
                        // non-empty id is written back, with a blocking commit on this worker
                        // thread.
                        googleId = fetchAdvertisingId(context);
                        if (!TextUtils.isEmpty(googleId)) {
                            SharedPreferences sharedPreferences = d_2.a("google", 0);
                            sharedPreferences.edit().putString("googleId", googleId).commit();
                        }
                    }
                }, "getAdvertisingId"
        ).start();
        return "UNABLE-TO-RETRIEVE";
    }


    /**
     * getAdvertisingIdInfo blocks and must not run on the main thread, which is why getGoogleId
     * calls this on its own thread. Any exception or throwable is printed and leads to a null
     * result.
     */
    private static String fetchAdvertisingId(Context context) {

        AdvertisingIdClient.Info adInfo = null;
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (IOException e) {
            // Unrecoverable error connecting to Google Play services (e.g.,
            // the old version of the service doesn't support getting AdvertisingId).
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            // Google Play services is not available entirely.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        final String id = adInfo != null ? adInfo.getId() : null;
        return id;
    }
}
