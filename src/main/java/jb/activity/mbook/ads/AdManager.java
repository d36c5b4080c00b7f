/*
 * Loads ads through AdSdkApi, shows them in a container view, keeps a queue of interstitials and
 * holds one rewarded video. The constructor starts the SDK. loadAd then asks for an ad position,
 * and the SDK answers on adListener or on rewardListener. adListener stores the loaded object in
 * one typed field and posts showAd to the UI thread. showAd either attaches a banner or native
 * view to the container, or moves an interstitial into the caller's adQueue and asks for another.
 * showInterstitial and showRewardedVideo use what has been stored. Results go to the AdCallback
 * given to setCallback.
 */
package jb.activity.mbook.ads;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvino.GlobalVar;
import com.obvino.readpage.BookReadActivity;
import com.cs.bd.ad.AdSdkApi;
import com.cs.bd.ad.bean.AdInfoBean;
import com.cs.bd.ad.bean.AdModuleInfoBean;
import com.cs.bd.ad.http.bean.BaseModuleDataItemBean;
import com.cs.bd.ad.manager.AdSdkManager;
import com.cs.bd.ad.params.AdSdkParamsBuilder;
import com.cs.bd.ad.params.ClientParams;
import com.cs.bd.ad.sdk.MoPubAdConfig;
import com.cs.bd.ad.sdk.MoPubNativeConfig;
import com.cs.bd.ad.sdk.bean.SdkAdSourceAdInfoBean;
import com.cs.bd.ad.sdk.bean.SdkAdSourceAdWrapper;
import com.cs.bd.buychannel.BuyChannelApi;
import com.cs.statistic.StatisticsManager;
import com.tortetix.gomopay.GomoPayApi;
import com.tortetix.gomopay.bean.OrderInfo;
import com.tortetix.gomopay.googlepay.callback.IPayListener;
import com.tortetix.gomopay.googlepay.core.PayResult;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import jb.activity.mbook.BurnApp;
import jb.activity.mbook.R;
import jb.activity.mbook.dao.FloatVideoModel;
import jb.activity.mbook.utils.DateFormats;
import jb.activity.mbook.utils.log.Logger;

public class AdManager {
    private ViewGroup container;
    private WeakReference<Activity> activityRef;

    private SdkAdSourceAdWrapper adWrapper;
    private BaseModuleDataItemBean moduleDataItem;
    private MoPubView moPubView;
    private AdView adView;
    private com.mopub.nativeads.NativeAd moPubNativeAd;
    private NativeContentAd nativeContentAd;
    private InterstitialAd interstitialAd;
    private MoPubInterstitial moPubInterstitial;
    private NativeAppInstallAd installAd;
    /**
     * Strong reference read from activityRef in the constructor; every later call uses this field,
     * not the weak reference.
     */
    private Activity activity;

    /**
     * Supplied by setAdQueue and holds InterstitialAd and MoPubInterstitial objects only. showAd
     * appends to the tail and showInterstitial takes from the head. While it is null, loaded
     * interstitials are never queued.
     */
    private LinkedList<Object> adQueue;
    private RewardedVideoAd rewardedVideoAd;
    private AdCallback callback;
    /**
     * Last position passed to loadAd. adListener reads it to reject banners for the interstitial
     * position. A rewarded load overwrites it too, so only the most recent request counts.
     */
    private int adPosition;
    /**
     * Install age in days, worked out by initSdk and sent with every load as cdays.
     */
    private int days;
    /**
     * Counts rewarded-video load failures in a row. A successful type-2 response sets it back to
     * 0.
     */
    private int failCount;
    /**
     * Set when a rewarded video finishes playing, and read and cleared when that video closes.
     */
    private boolean rewarded = false;

    /**
     * The SDK is set up inside the constructor, so a new AdManager starts SDK initialisation at
     * once.
     */
    public AdManager(Activity activity, ViewGroup container) {
        this.container = container;
        activityRef = new WeakReference<>(activity);
        this.activity = activityRef.get();
        initSdk(activity);
    }

    public void setCallback(AdCallback callback) {
        this.callback = callback;
    }

    public void initSdk(Activity activity) {
        try{
            // The second "_"-separated part of UNION_ID is read as a yyyyMMdd date. If that date
            // is three days before today, days becomes 4.
            String[] day = GlobalVar.UNION_ID.split("_");
            String currentDay = DateFormats.formatCompactDate(new Date());
            // The whole days between the two compact dates, plus one, so equal dates give 1.
            // A missing "_" part or an unreadable date falls back to 1.
            SimpleDateFormat compact = new SimpleDateFormat("yyyyMMdd");
            // Math.round absorbs clock changes, so a 23-hour or 25-hour gap across a
            // daylight-saving switch still counts as one whole day.
            days = (int) Math.round((compact.parse(currentDay).getTime() - compact.parse(day[1]).getTime()) / 86400000.0) + 1;
        }catch (Exception e) {
            days = 1;
            e.printStackTrace();
        }
        String entranceId = StatisticsManager.getUserId(activity);
        String gaid = BurnApp.getGoogleId(activity);
        Log.e("Ad_SDK", "googleId:" + gaid + ",day:" + days);
        // one day is 86400000 ms
        long firstTime = System.currentTimeMillis() - days * 86400000L;
        AdSdkApi.initSDK(activity.getApplicationContext(), activity.getPackageName(), entranceId, gaid, "200",
                new ClientParams(BuyChannelApi.getBuyChannelBean(activity).e(), firstTime, false));
    }

    /**
     * Stores the position first, because the listener checks adPosition when the response arrives.
     * isReward picks rewardListener instead of adListener. Pre-resolving is on and the shown
     * filter is off.
     */
    public void loadAd(int adPosition, boolean isReward) {
        this.adPosition = adPosition;
        com.cs.bd.ad.manager.AdSdkManager.ILoadAdvertDataListener listener = isReward ? rewardListener : adListener;
        // The MoPub renderer binds views in item_native_mopub by id. showAd later calls
        // createAdView on this renderer's layout, so the ids here must exist in that layout.
        AdSdkApi.loadAdBean(new AdSdkParamsBuilder.Builder(activity, adPosition,
                BuyChannelApi.getBuyChannelBean(activity).e(),
                BuyChannelApi.getBuyChannelBean(activity).b(), "category",
                listener)
                .buyuserchannel(BuyChannelApi.getBuyChannelBean(activity).e())
                .cdays(days).isNeedPreResolve(true).isPreResolveBeforeShow(true).needShownFilter(false)
                .moPubAdConfig(new MoPubAdConfig()
                        .moPubNativeConfig(new MoPubNativeConfig(new MoPubStaticNativeAdRenderer(new com.mopub.nativeads.ViewBinder.Builder(R.layout.item_native_mopub)
                                .titleId(R.id.text_name).textId(R.id.text_desc).mainImageId(R.id.img_poster)
                                .iconImageId(R.id.img_logo).callToActionId(R.id.native_cta)
                                .privacyInformationIconImageId(R.id.native_privacy_information_icon_image).build()), null))).build());
    }

    /**
     * Shows the head of adQueue without removing it. If the queue is null or empty it only starts
     * a load, so that call shows nothing.
     */
    public void showInterstitial() {
        Log.e("Ad_SDK", "showInterAd...");
        if (adQueue != null && adQueue.size() > 0) {
            Log.e("Ad_SDK", "size:" + adQueue.size());
            // Tops up ahead of time. A queue of 3 starts a load while the head is shown; after the
            // open removes the head, 2 remain, and the arriving ad brings the count back to 3.
            if (adQueue.size() == 3) {
                Log.e("Ad_SDK", "size:::2");
                // 8121: ad position whose interstitials fill the queue
                loadAd(8121, false);
            }
            InterstitialAd admobInterstitial = null;
            MoPubInterstitial moPubInterstitial = null;
            // The head is shown but not removed here. A listener removes it later: onAdOpened for
            // AdMob, onInterstitialShown for MoPub. A second call before that picks the same
            // object.
            Object adObj = adQueue.get(0);
            if (adObj instanceof InterstitialAd) {
                admobInterstitial = (InterstitialAd) adObj;
                Log.e("Ad_SDK", "Filter dialog 插屏广告位Admob InterstitialAd广告展示成功");
            } else if (adObj instanceof MoPubInterstitial) {
                moPubInterstitial = (MoPubInterstitial) adObj;
                Log.e("Ad_SDK", "Filter dialog 插屏广告位Mopub InterstitialAd广告展示成功");
            }

            if (admobInterstitial != null) {
                Log.e("Ad_SDK", "showAd,sixth");
                admobInterstitial.show();
                admobInterstitial.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        Log.e("Ad_SDK", "onAdClosed");
                        // Code 1 tells the callback that the interstitial was closed.
                        if (callback != null) callback.onResult(1, null);
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        Log.e("Ad_SDK", "onAdOpened");
                        // The head is removed only once the ad is open, so the next
                        // showInterstitial call moves on to the following object.
                        adQueue.remove(0);
                    }
                });
            } else if (moPubInterstitial != null) {
                Log.e("Ad_SDK", "showAd,seventh");
                moPubInterstitial.show();
                moPubInterstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
                    @Override
                    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                        Log.e("Ad_SDK", "onInterstitialLoaded");
                    }
                    @Override
                    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {

                    }

                    @Override
                    public void onInterstitialShown(MoPubInterstitial interstitial) {
                        Log.e("Ad_SDK", "onInterstitialShown");
                        adQueue.remove(0);
                    }

                    @Override
                    public void onInterstitialClicked(MoPubInterstitial interstitial) {

                    }
                    @Override
                    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                        Log.e("Ad_SDK", "onInterstitialDismissed");
                        // MoPub dismissal reports the same code 1 as an AdMob close.
                        if (callback != null) callback.onResult(1, null);
                    }
                });
            }
        } else {
            loadAd(8121, false);
        }
    }

    /**
     * The caller owns this list. Interstitials loaded before it is set stay in their fields, and
     * showAd returns early each time until a queue exists.
     */
    public void setAdQueue(LinkedList<Object> adQueue) {
        this.adQueue = adQueue;
    }

    /**
     * Shows the first non-null ad field in a fixed priority: MoPub banner, AdMob banner, MoPub
     * native, AdMob content, AdMob install. Interstitials are only queued here, never shown. Apart
     * from interstitialAd, which is cleared once queued, only destroy clears any field, so once a
     * higher-priority kind has loaded it wins every later call.
     */
    private void showAd() {
        Log.e("Ad_SDK", "showAd");
        if (moPubView != null) {
            Log.e("Ad_SDK", "showAd,first");
            // Banners replace whatever the container holds. The native branches below add their
            // view without clearing the container first.
            container.removeAllViews();
            container.addView(moPubView);
            if (adWrapper != null && moduleDataItem != null) {
                AdSdkApi.sdkAdShowStatistic(BurnApp.getInstance(), moduleDataItem, adWrapper, null);
            }
        } else if (adView != null) {
            Log.e("Ad_SDK", "showAd,second");
            container.removeAllViews();
            container.addView(adView);
            if (adWrapper != null && moduleDataItem != null) {
                AdSdkApi.sdkAdShowStatistic(BurnApp.getInstance(), moduleDataItem, adWrapper, null);
            }
        } else if (moPubNativeAd != null) {
            Log.e("Ad_SDK", "showAd,third");
            // createAdView inflates through the static renderer passed to loadAd, which binds the
            // item_native_mopub ids.
            View view = moPubNativeAd.createAdView(BurnApp.getInstance(), null);
            moPubNativeAd.renderAdView(view);

            // For MoPub natives the show statistic is sent on impression rather than straight
            // away, and clicks are reported here too.
            moPubNativeAd.setMoPubNativeEventListener(new com.mopub.nativeads.NativeAd.MoPubNativeEventListener() {
                @Override
                public void onImpression(View view) {
                    Log.e("Ad_SDK", "MoPubNativeAd onImpression");
                    AdSdkApi.sdkAdShowStatistic(BurnApp.getInstance(), moduleDataItem, adWrapper, null);
                }

                @Override
                public void onClick(View view) {
                    Log.e("Ad_SDK", "MoPubNativeAd onClick");
                    AdSdkApi.sdkAdClickStatistic(BurnApp.getInstance(), moduleDataItem, adWrapper, null);
                }
            });
            // prepare comes after the event listener is set, so impressions and clicks on this
            // view reach that listener.
            moPubNativeAd.prepare(view);
            container.addView(view);
        } else if (nativeContentAd != null) {
            Log.e("Ad_SDK", "showAd,fourth");
            // The inflated layout is wrapped in NativeContentAdView, and its asset views are
            // registered by id before setNativeAd is called.
            NativeContentAdView adView = new NativeContentAdView(activity);
            View v = View.inflate(activity, R.layout.item_admob_native, null);
            adView.addView(v);
            container.addView(adView);

            adView.setHeadlineView(adView.findViewById(R.id.text_name));
            final MediaView mediaView=adView.findViewById(R.id.img_poster);
            adView.setMediaView(mediaView);
            adView.setBodyView(adView.findViewById(R.id.text_desc));
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
            ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());

            ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());

            ((Button) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());

            List<com.google.android.gms.ads.formats.NativeAd.Image> imgs = nativeContentAd.getImages();
            if (imgs != null && imgs.size() > 0) {
                Log.e("ad_sdk", "size:" + imgs.size());
                final Drawable d = imgs.get(0).getDrawable();
                // Width divided by height of the first image. The media view is then given height
                // width / ratio. A 1200x627 image gives a ratio of about 1.914, so a width of 1080
                // gives a height of 564.
                final float ratio = d.getIntrinsicWidth() * 1f / d.getIntrinsicHeight();
                int width = mediaView.getWidth();
                // A view that has not been laid out reports width 0, so the sizing is posted to
                // run after layout, when getWidth returns the measured value.
                if (width <= 0) {
                    mediaView.post(new Runnable() {
                        @Override
                        public void run() {
                            int exaHeight = (int) (mediaView.getWidth() / ratio);
                            setViewHeight(mediaView, exaHeight);
                        }
                    });
                } else {
                    int exaHeight = (int) (width / ratio);
                    setViewHeight(mediaView, exaHeight);
                }
            } else {
                Log.e("ad_sdk", "images is null");
            }

            // setNativeAd comes after every asset view is registered and filled.
            adView.setNativeAd(nativeContentAd);
            if (adWrapper != null && moduleDataItem != null) {
                AdSdkApi.sdkAdShowStatistic(BurnApp.getInstance(), moduleDataItem, adWrapper, null);
            }
        } else if (installAd != null) {
            Log.e("Ad_SDK", "showAd,fifth");
            // Same steps as the content-ad branch, with an icon view added. The layout is
            // item_admob_install_native.
            NativeAppInstallAdView adView = new NativeAppInstallAdView(activity);
            View v = View.inflate(activity, R.layout.item_admob_install_native, null);
            adView.addView(v);
            container.addView(adView);

            adView.setHeadlineView(adView.findViewById(R.id.text_name));
            final MediaView mediaView=adView.findViewById(R.id.img_poster);
            adView.setMediaView(mediaView);
            adView.setBodyView(adView.findViewById(R.id.text_desc));
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
            adView.setIconView(adView.findViewById(R.id.img_logo));

            ((TextView) adView.getHeadlineView()).setText(installAd.getHeadline());

            ((TextView) adView.getBodyView()).setText(installAd.getBody());

            ((Button) adView.getCallToActionView()).setText(installAd.getCallToAction());

            ((ImageView) adView.getIconView()).setImageDrawable(installAd.getIcon().getDrawable());

            List<com.google.android.gms.ads.formats.NativeAd.Image> imgs = installAd.getImages();
            if (imgs != null && imgs.size() > 0) {
                final Drawable d = imgs.get(0).getDrawable();
                final float ratio = d.getIntrinsicWidth() * 1f / d.getIntrinsicHeight();
                int width = mediaView.getWidth();
                if (width <= 0) {
                    mediaView.post(new Runnable() {
                        @Override
                        public void run() {
                            int exaHeight = (int) (mediaView.getWidth() / ratio);
                            setViewHeight(mediaView, exaHeight);
                        }
                    });
                } else {
                    int exaHeight = (int) (width / ratio);
                    setViewHeight(mediaView, exaHeight);
                }
            }

            // The install ad is attached only after its headline, body, call-to-action and icon
            // views are filled.
            adView.setNativeAd(installAd);
            if (adWrapper != null && moduleDataItem != null) {
                AdSdkApi.sdkAdShowStatistic(BurnApp.getInstance(), moduleDataItem, adWrapper, null);
            }
        } else if (interstitialAd != null) {
            // Clearing the field after queuing stops a later showAd from adding the same object
            // again. Loading goes on until the queue passes 4: a queue that grows to 4 asks for
            // one more, and at 5 the loading stops.
            Log.e("Ad_SDK", "loadAd,sixth;size:" + (adQueue == null ? 0 : adQueue.size()));
            if (adQueue == null) return;
            adQueue.add(interstitialAd);
            interstitialAd = null;
            if (adQueue.size() > 4) return;
            loadAd(8121, false);
        } else if (moPubInterstitial != null) {
            Log.e("Ad_SDK", "loadAd,seventh;size:" + (adQueue == null ? 0 : adQueue.size()));
            if (adQueue == null) return;
            adQueue.add(moPubInterstitial);
            moPubInterstitial = null;
            if (adQueue.size() > 4) return;
            loadAd(8121, false);
        }
    }

    /**
     * The cast needs the media view's parent in both native layouts to be a RelativeLayout. Any
     * other parent throws ClassCastException here.
     */
    private void setViewHeight(MediaView view, int height) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        layoutParams.height=height;
        view.setLayoutParams(layoutParams);
    }
    /**
     * Handles every load that is not a rewarded one: it stores the loaded ad by its type, then
     * shows or queues it.
     */
    private com.cs.bd.ad.manager.AdSdkManager.ILoadAdvertDataListener adListener = new com.cs.bd.ad.manager.AdSdkManager.ILoadAdvertDataListener() {

        @Override
        public void onAdInfoFinish(boolean success, AdModuleInfoBean adModuleInfoBean) {
            if (adModuleInfoBean == null) {
                return;
            }
            // ad type 2: SDK ad source
            if (adModuleInfoBean.getAdType() == 2) {
                SdkAdSourceAdInfoBean sdkBean = adModuleInfoBean.getSdkAdSourceAdInfoBean();
                moduleDataItem = adModuleInfoBean.getModuleDataItemBean();
                if (null != sdkBean) {
                    List<SdkAdSourceAdWrapper> sdkSourceAdList = sdkBean.getAdViewList();
                    // Only the first wrapper is used. adWrapper and moduleDataItem are kept for
                    // the show and click statistics sent later.
                    adWrapper = sdkSourceAdList.get(0);
                    final Object obj = adWrapper.getAdObject();
                    if (obj instanceof NativeContentAd) {
                        nativeContentAd = (NativeContentAd) obj;
                        Log.e("Ad_SDK", "Filter dialog Native广告位Admob NativeContentAd广告加载成功");
                    }else if (obj instanceof com.mopub.nativeads.NativeAd) {
                        moPubNativeAd = (com.mopub.nativeads.NativeAd) obj;
                        Log.e("Ad_SDK", "Filter dialog Native广告位MoPub NativeAd广告加载成功");
                    }else if (obj instanceof MoPubView) {
                        // A banner returned for the interstitial position is dropped. The early
                        // return also skips posting showAd for this response.
                        if (adPosition == 8121) return;
                        moPubView = (MoPubView) obj;
                        Log.e("Ad_SDK", "Filter dialog Native广告位MoPub IAB广告加载成功");
                    } else if (obj instanceof AdView) {
                        if (adPosition == 8121) return;
                        adView = (AdView) obj;
                        Log.e("Ad_SDK", "Filter dialog  Admob banner广告位NativeAppInstallAd广告加载成功");
                    } else if (obj instanceof NativeAppInstallAd) {
                        installAd = (NativeAppInstallAd) obj;
                        Log.e("Ad_SDK", "Filter dialog Native广告位Admob NativeAppInstallAd广告加载成功");
                    } else if (obj instanceof InterstitialAd) {
                        interstitialAd = (InterstitialAd) obj;
                        Log.e("Ad_SDK", "Filter dialog 插屏广告位Admob InterstitialAd广告加载成功");
                    } else if (obj instanceof MoPubInterstitial) {
                        moPubInterstitial = (MoPubInterstitial) obj;
                        Log.e("Ad_SDK", "Filter dialog 插屏广告位Mopub InterstitialAd广告加载成功");
                    }
                }
            } else {
                // For other ad types no field is set, so the posted showAd works only on ads
                // stored earlier.
                Log.e(getClass().getSimpleName(), "Filter dialog Native广告位离线广告加载成功");
                if (adModuleInfoBean.getAdInfoList() != null && adModuleInfoBean.getAdInfoList().size() > 0 && adModuleInfoBean.getAdInfoList().get(0) != null) {
                    AdInfoBean adInfoBean = adModuleInfoBean.getAdInfoList().get(0);
                    adInfoBean.getIcon();
                }
            }
            // showAd touches views, so it runs on the UI thread. It is skipped once the activity
            // is finishing.
            if (!activity.isFinishing()) activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showAd();
                }
            });
        }

        @Override
        public void onAdImageFinish(AdModuleInfoBean adModuleInfoBean) {
            Log.e("Ad_SDK", "onAdImageFinish:");
            // Code 0 tells the callback that the ad's images have finished loading.
            if (callback != null) callback.onResult(0, null);
        }

        @Override
        public void onAdFail(int errorCode) {
            Log.e("Ad_SDK", "onAdFail:" + errorCode);
            // Code -1 reports a failed load. No field changes, so ads stored earlier stay in
            // place.
            if (callback != null) callback.onResult(-1, null);
        }

        @Override
        public void onAdShowed(Object o) {
            Log.e("Ad_SDK", "onAdShowed");
        }

        @Override
        public void onAdClicked(Object o) {
            // Any exception from the click statistic is swallowed, so the log line below is always
            // reached.
            try {
                if (null != adWrapper && null != moduleDataItem) {
                    AdSdkApi.sdkAdClickStatistic(BurnApp.getInstance(), moduleDataItem, adWrapper, "cateqory");
                }
            } catch (Exception e) {
            }
            Log.w(getClass().getSimpleName(), "Filter dialog Native广告位SDK广告onAdClicked()");
        }

        @Override
        public void onAdClosed(Object o) {
            Log.e("Ad_SDK", "onAdClosed");
        }
    };

    /**
     * Keeps at most one rewarded video, retries failed loads a few times, and handles the close by
     * preloading the next video.
     */
    private com.cs.bd.ad.manager.AdSdkManager.IVLoadAdvertDataListener rewardListener = new AdSdkManager.IVLoadAdvertDataListener() {
        @Override
        public void onAdInfoFinish(boolean success, AdModuleInfoBean adModuleInfoBean) {
            if (adModuleInfoBean == null) {
                return;
            }
            Log.e("Ad_SDK", "onAdInfoFinish");
            if (adModuleInfoBean.getAdType() == 2) {
                // A successful response resets the retry count, even if the object is not a
                // RewardedVideoAd.
                failCount = 0;
                SdkAdSourceAdInfoBean sdkBean = adModuleInfoBean.getSdkAdSourceAdInfoBean();
                adModuleInfoBean.getModuleDataItemBean();
                if (null != sdkBean) {
                    List<SdkAdSourceAdWrapper> sdkSourceAdList = sdkBean.getAdViewList();
                    final Object obj = sdkSourceAdList.get(0).getAdObject();
                    if (obj instanceof RewardedVideoAd) {
                        rewardedVideoAd = (RewardedVideoAd) obj;
                    }
                }
            }
        }

        @Override
        public void onAdImageFinish(AdModuleInfoBean adModuleInfoBean) {

        }

        @Override
        public void onAdShowed(Object o) {

        }

        @Override
        public void onVideoPlayFinish(Object o) {
            Logger.log("onVideoPlayFinish");
            rewarded = true;
            // Code 110 reports that the video was watched to the end. The flag decides what
            // onAdClosed shows.
            if (callback != null) callback.onResult(110, null);
        }

        @Override
        public void onAdFail(int errorCode) {
            Logger.log("Ad_SDK__onAdFail:" + errorCode);
            // 8168: rewarded video ad position
            if (rewardedVideoAd == null && failCount <= 2) loadAd(8168, true);
            failCount++;
        }

        @Override
        public void onAdClicked(Object o) {

        }

        @Override
        public void onAdClosed(Object o) {
            Logger.log("Ad_SDK__onAdClosed:");
            // A closed video has been used up, so it is dropped and the next one is requested at
            // once.
            rewardedVideoAd = null;
            loadAd(8168, true);
            // Without the reward, a toast with tv_read_video is shown. With it, a BookReadActivity
            // shows the congratulation dialog. Either way the flag is cleared for the next video.
            if (!rewarded) {
                if (!activity.isFinishing())
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, R.string.tv_read_video, Toast.LENGTH_SHORT).show();
                        }
                    });
            } else {
                if (activity instanceof BookReadActivity) {
                    FloatVideoModel.get(activity).showCongratulationDialog();
                }
            }
            rewarded = false;
        }
    };
    /**
     * Static and separate from ad state. It starts a Google subscription through GomoPayApi, shows
     * a toast on payment success and logs the message on failure.
     */
    public static void subscribe(final Activity activity, String productId, String productName, int productPrice,
                                 String pgInfo) {
        GomoPayApi.googleSubs(activity, 273, new OrderInfo(productId, productName,pgInfo, productPrice), new IPayListener() {
            @Override
            public void onOrderSuccess(OrderInfo orderInfo) {
                Log.e("AdsManager", "onOrderSuccess");
            }

            @Override
            public void onPaySuccess(OrderInfo orderInfo) {
                Toast.makeText(activity, "成功", Toast.LENGTH_SHORT).show();
                Log.e("AdsManager", "onPaySuccess");
            }

            @Override
            public void onPayFailure(OrderInfo orderInfo, PayResult payResult) {
                Log.e("AdsManager", "result = " + payResult.getMessage());
            }
        });
    }
    /**
     * Returns true only when a loaded video was shown. Otherwise it returns false, for example
     * when the activity is finishing or no video has loaded yet.
     */
    public boolean showRewardedVideo() {
        Log.e("AdsManager", "showRewardedVideo");
        if (!activity.isFinishing() && rewardedVideoAd != null && rewardedVideoAd.isLoaded()) {
            rewardedVideoAd.show();
            return true;
        }
        return false;
    }

    /**
     * Releases the stored ads. interstitialAd only loses its listener and is cleared, and objects
     * already in adQueue are left to the queue's owner.
     */
    public void destroy() {
        Log.e("Ad_SDK", "destory....11");
        if(nativeContentAd!=null)nativeContentAd.destroy();
        if(interstitialAd!=null){
            interstitialAd.setAdListener(null);
            interstitialAd=null;
        }

        if (moPubInterstitial != null) moPubInterstitial.destroy();
        if (installAd != null) installAd.destroy();
        if(moPubNativeAd!=null)moPubNativeAd.destroy();
        if(moPubView!=null)moPubView.destroy();
        if(adView!=null)adView.destroy();
        // The rewarded video is released on the UI thread, and only while the activity is not
        // finishing.
        if (rewardedVideoAd != null && !activity.isFinishing()) activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rewardedVideoAd.destroy(activity);
                rewardedVideoAd = null;
            }
        });
    }


}
