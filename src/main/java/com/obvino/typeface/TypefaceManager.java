/*
 * Keeps the reader's chosen font in a lazily created singleton. The font list is cached as JSON in
 * the app preference store and the chosen type in a private SharedPreferences file. Font files are
 * loaded from external storage or downloaded through DownloadManager when missing. init must run
 * first with a context so prefs exists; it restores the list and reselects the saved type through
 * setFont. setFont records the choice and calls applyFont, which loads the file or starts a
 * download; this manager listens to that download, so onCompleted retries applyFont, while
 * onProgress and onError forward to one weakly held TypefaceListener.
 */
package com.obvino.typeface;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Environment;

import com.obvino.download.DownloadListener2;
import com.obvino.download.DownloadManager;
import com.obvino.download.DownloadTask;
import com.obvino.download.TypefaceDownloadTask;
import com.obvino.util.SignUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jb.activity.mbook.BurnApp;
import jb.activity.mbook.bean.new1.FontResults;
import jb.activity.mbook.net.Api;
import jb.activity.mbook.net.BaseHttp;
import jb.activity.mbook.net.HttpManager;
import jb.activity.mbook.utils.PreferenceUtils;
import jb.activity.mbook.utils.log.Logger;

/**
 * Singleton that keeps the selected font. Font files live under ObviNo/Typeface on external
 * storage. The chosen type is stored in preferences, and type 0 means the default font.
 */
public class TypefaceManager implements DownloadListener2
{

    /**
     * Monitor for the double-checked creation in getInstance.
     */
    private static byte[] LOCK = new byte[0];

    private static TypefaceManager instance = null;

    private static String TAG = "TypefaceManager";

    private static String PREF_LIST_KEY = "TypefaceManager.typefaceList";

    public static String KEY_CURRENT_TYPEFACE = "TypefaceManager.currtypeface";

    public int currentType;

    private SharedPreferences prefs = null;

    /**
     * Filled from the cached JSON in init or from a fresh fetch in cacheFontList; null until one
     * of them succeeds.
     */
    private List<FontResults.ListBean> fontList = null;

    /**
     * Null while the chosen font is still loading or downloading; both getters then return
     * Typeface.DEFAULT.
     */
    private Typeface currentTypeface = null;

    private Map<String, Typeface> typefaceCache = new HashMap<String, Typeface>();

    /**
     * currentBean is the selection; pendingBean is the selection whose download progress is
     * reported, cleared once its font is applied and a listener was reached.
     */
    private FontResults.ListBean currentBean = null;
    private FontResults.ListBean pendingBean = null;

    private String defaultName = "-";
    /**
     * Makes onLoadStart fire at most once per selection; setFont resets it when the bean changes.
     */
    private boolean loadingNotified = false;

    private TypefaceManager()
    {

    }

    public static TypefaceManager getInstance()
    {
        if (instance == null)
        {
            synchronized (LOCK)
            {
                if (instance == null)
                {
                    instance = new TypefaceManager();
                }
            }
        }

        return instance;
    }

    public void init(Context context)
    {
        // Only the first call, while prefs is unset, does any work; later calls return at once,
        // whatever context they pass.
        if (prefs == null)
        {
            prefs = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
            if (fontList == null || fontList.size() == 0)
            {
                if (prefs != null)
                {
                    // The font list JSON comes from the app-wide preference store, while the
                    // current type lives in this class's own prefs file.
                    String json = PreferenceUtils.getStringPref(BurnApp.getInstance(), "font_panel");
                    if (null != json)
                    {
                        try
                        {
                            // Any exception from parsing or the lookup below is printed, and init
                            // ends with whatever fields were set before it.
                            fontList = com.alibaba.fastjson.JSON.parseObject(json, FontResults.class).getList();
                            currentType = prefs.getInt(KEY_CURRENT_TYPEFACE, 0);
                            // A saved non-default type is reselected by matching it against the
                            // list; no listener is passed, so only one set earlier is told.
                            if (currentType != 0)
                            {
                                for (int i = 0; i < fontList.size(); i++)
                                {
                                    if (fontList.get(i).getType() == currentType)
                                    {
                                        setFont(fontList.get(i), null);
                                        break;
                                    }
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * The url argument is not used; the result equals getCurrentTypeface.
     */
    public Typeface getTypeface(String url)
    {
        return getCurrentTypeface();
    }

    public Typeface getCurrentTypeface()
    {
        if (currentTypeface != null)
        {
            return currentTypeface;
        }
        else
        {
            return Typeface.DEFAULT;
        }
    }

    public Typeface getTypefaceOrDefault()
    {
        if (currentTypeface != null)
        {
            return currentTypeface;
        }
        else
        {
            return Typeface.DEFAULT;
        }
    }

    /**
     * Calls the synchronous Api on an IO thread; cacheFontList runs there before the result is
     * emitted, and the main-thread consumers only log the result or the error.
     */
    public void fetchFontList()
    {
        final Api api = new BaseHttp().sync().create(Api.class);
        Observable.create(new ObservableOnSubscribe<FontResults>()
        {
            @Override
            public void subscribe(ObservableEmitter<FontResults> e) throws Exception
            {
                try
                {
                    FontResults results = api.getFontUrl(HttpManager.commonParams());
                    Logger.debug(results);
                    if (results == null)
                    {
                        // A null response completes without emitting, so nothing is cached.
                        e.onComplete();
                    }
                    else
                    {
                        cacheFontList(results);
                        e.onNext(results);
                        e.onComplete();
                    }
                }
                catch (Exception e1)
                {
                    e.onError(e1);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                cacheResults((FontResults) o);
            }

            public void cacheResults(FontResults results) throws Exception {

                Logger.debug(results);

            }
        }, new Consumer() {
            @Override
            public void accept(Object throwable) throws Exception {
                handleError((Throwable) throwable);
            }

            public void handleError(Throwable throwable) throws Exception {
                Logger.printError(throwable);

            }
        });
    }

    public void cacheFontList(FontResults results)
    {
        // Only a non-empty list is stored, so an empty answer keeps the previously cached list and
        // JSON.
        if (results != null && results.getList() != null && results.getList().size() > 0)
        {
            String json = com.alibaba.fastjson.JSON.toJSONString(results);
            PreferenceUtils.setStringPref(BurnApp.getInstance(), "font_panel", json);
            fontList = results.getList();
        }
    }

    /**
     * Weak, so this process-wide singleton does not keep a listener reachable; each notification
     * checks that it still exists.
     */
    private WeakReference<TypefaceListener> listener = null;

    public void setListener(TypefaceListener listener)
    {
        this.listener = new WeakReference<TypefaceListener>(listener);
    }

    public void setFont(FontResults.ListBean bean, TypefaceListener typefaceListener)
    {
        // A null listener keeps the one set before.
        if (typefaceListener != null)
        {
            setListener(typefaceListener);
        }
        if (bean != null)
        {
            // A new selection, compared by reference, resets state, saves the type with a
            // synchronous commit and starts loading; the same bean again only retries applyFont,
            // which does nothing once a typeface is set.
            if (currentBean != bean)
            {
                currentBean = bean;
                pendingBean = bean;
                loadingNotified = false;
                currentTypeface = null;
                currentType = bean.getType();

                if (prefs != null)
                {
                    prefs.edit().putInt(KEY_CURRENT_TYPEFACE, bean.getType()).commit();
                }

                applyFont(bean);
            }
            else
            {
                applyFont(bean);
            }
        }
        else
        {
            // A null bean selects the default font.
            currentType = 0;
            currentBean = null;

            // Nothing is saved or announced when the default is already in effect; the first call,
            // with currentTypeface still null, does pass this check.
            if (currentTypeface != Typeface.DEFAULT)
            {
                if (prefs != null)
                {
                    prefs.edit().putInt(KEY_CURRENT_TYPEFACE, 0).commit();
                }

                currentTypeface = Typeface.DEFAULT;
                if (listener != null && listener.get() != null)
                {
                    listener.get().onLoadFinish();
                }
            }
        }
    }

    public boolean isAvailable(FontResults.ListBean bean)
    {
        boolean availble = false;

        // Type 0 is available without touching storage; other types need a file that exists and
        // parses as a font.
        if (bean.getType() == 0)
        {
            availble = true;
        }
        else if (loadFromFile(Environment.getExternalStorageDirectory() + "/ObviNo/Typeface/", bean.getDownUrl()) == null)
        {
            availble = false;
        }
        else
            availble = true;

        return availble;
    }

    protected Typeface loadTypeface(FontResults.ListBean bean, String url)
    {
        // A found file returns at once; otherwise the listener is told loading began, a download
        // is added or an existing one for this URL restarted, and null is returned.
        Typeface typeface = loadFromFile(Environment.getExternalStorageDirectory() + "/ObviNo/Typeface/", url);
        if (typeface == null)
        {
            notifyLoading();
            DownloadManager dm = DownloadManager.getInstance();
            if (!dm.containsTask(url))
            {
                TypefaceDownloadTask task = new TypefaceDownloadTask(bean, url);
                task.addListener(this);
                dm.addTask(task.getKey(), task);
                // Reports 0% at once so the listener can show progress before the first download
                // callback.
                onProgress(task, 0);
            }
            else
            {
                dm.startTask(url);
            }
        }

        return typeface;
    }

    private void notifyLoading()
    {
        if (!loadingNotified && listener != null && listener.get() != null)
        {
            listener.get().onLoadStart();
        }

        // Set even with no listener present, so a listener attached later for the same selection
        // gets no onLoadStart.
        loadingNotified = true;
    }

    protected void applyFont(FontResults.ListBean bean)
    {
        // Acts only for the current selection while its typeface is unset, so a download finishing
        // for an earlier selection is ignored.
        if (currentBean == bean && currentTypeface == null)
        {
            Typeface tf = loadTypeface(bean, bean.getDownUrl());
            if (tf != null)
            {
                currentTypeface = tf;

                if (listener != null && listener.get() != null)
                {
                    listener.get().onLoadFinish();

                    // pendingBean is cleared only when a listener was reached; otherwise later
                    // progress for this URL still matches.
                    pendingBean = null;
                }
            }
        }
    }

    public List<FontResults.ListBean> getFontList()
    {
        return fontList;
    }

    public interface TypefaceListener
    {
        void onError(Exception e, int progress);

        void onProgress(FontResults.ListBean bean, int progress);

        void onLoadStart();

        void onLoadFinish();
    }

    @Override
    public void onError(DownloadTask task, int progress, Exception e)
    {
        if (listener != null && listener.get() != null)
        {
            listener.get().onError(e, progress);
        }
    }

    @Override
    public void onCompleted(DownloadTask task)
    {
        TypefaceDownloadTask downloadTask = (TypefaceDownloadTask) task;
        if (downloadTask.getRunState() == 3)
        {
            // applyFont loads the file from disk again, so the finished download becomes current
            // only if its bean is still the selection.
            applyFont(downloadTask.getBean());
        }
    }

    protected Typeface loadFromFile(String typefacePath, String url)
    {
        Typeface tf = null;
        File file = null;

        // 字体文件以 URL 的签名命名
        String name = SignUtil.getInstance().sign(url);

        // Without mounted external storage the result is null, which callers treat as not
        // downloaded.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            // Joined by plain concatenation, so typefacePath must end with a separator, as both
            // callers' paths do.
            file = new File(typefacePath + name);
            if (file.exists())
            {
                try
                {
                    // A file that exists but fails to parse also yields null.
                    tf = Typeface.createFromFile(file);
                }
                catch (Exception e)
                {
                }
            }
        }

        return tf;
    }

    @Override
    public void onProgress(DownloadTask task, int progress)
    {
        // Progress is forwarded only for the pending selection's URL, so downloads of other fonts
        // stay silent.
        if (pendingBean != null && listener != null && listener.get() != null && task.getUrl().equals(pendingBean.getDownUrl()))
        {
            listener.get().onProgress(pendingBean, progress);
        }
    }

    @Override
    public void onPaused(DownloadTask task)
    {

    }

}
