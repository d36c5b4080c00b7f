package com.obvino.protocol;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.obvino.BaseActivity;
import com.obvino.DialogHost;
import com.obvino.GlobalVar;
import com.obvino.activity.BookServerPageActivity;
import com.obvino.appcenter.AppCenterActivity;
import com.obvino.category.BookCategoryBookListActivity;
import com.obvino.limitFree.LimitFreeActivity;
import com.obvino.monthly.MonthlyListActivity;
import com.obvino.msgcenter.BookMsgCenterActivity;
import com.obvino.http.ApiRequest;
import com.obvino.http.RequestExecutor;
import com.obvino.http.ResultCallback;
import com.obvino.popup.ImagePopup;
import com.obvino.popup.TipPopup;
import com.obvino.util.DensityUtil;
import com.obvino.util.UrlParams;
import com.obvino.protocol.control.BaseControl;
import com.obvino.protocol.control.element.ButtonControl;
import com.obvino.protocol.control.element.HyperlinkControl;
import com.obvino.protocol.control.element.ImageControl;
import com.obvino.protocol.control.element.InputControl;
import com.obvino.protocol.control.element.TextControl;
import com.obvino.protocol.control.layout.CommonPage;
import com.obvino.protocol.control.layout.PopupPage;
import com.obvino.protocol.control.layout.ToastMessage;
import com.obvino.protocol.data.RecInfo;
import com.obvino.rank.BookRankActivity;
import com.obvino.database.BookManager;
import com.obvino.database.BookRecord;
import com.obvino.readpage.BookReadActivity;
import com.obvino.recharge.RechargeActivity;
import com.obvino.rechargerecord.BookRechargeRecordActivity;
import com.obvino.recom.BookRecomActivity;
import com.obvino.sign.SignActivity;
import com.obvino.superbook.SuperBookActivity;
import com.obvino.topic.BookTopicActivity;
import com.obvino.topic.BookTopicItemActivity;
import com.obvino.view.ProtocolView;
import com.obvino.view.dialog.ModifyPasswordDialog;
import com.obvino.view.dialog.RechargeDialog;
import com.obvino.webView.X5WebViewActivity;
import com.jb.auth.QqAuthHelper;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.ViewFactory.RecViewFactory;
import jb.activity.mbook.bean.rxbus.AdWallEvent;
import jb.activity.mbook.business.bookcoupons.BookCouponsRecordActivity;
import jb.activity.mbook.business.login.UserLoginActivity;
import jb.activity.mbook.rx.EventBus;
import jb.activity.mbook.ui.activity.SearchActivity;
import jb.activity.mbook.ui.activity.SubjectListActivity;
import jb.activity.mbook.ui.activity.ViewPagerActivity;
import jb.activity.mbook.ui.guide.VipGuideActivity;
import jb.activity.mbook.utils.ContextUtils;
import jb.activity.mbook.utils.log.Logger;

import org.json.JSONObject;

/**
 * Has only static methods and no fields, so each call's outcome depends on its arguments and on
 * the GlobalVar and DensityUtil globals it reads.
 */
public class ProtocolHandler {

    /**
     * Returns a view only for pages of type 30003 or 30002, and null for any other type, for null
     * arguments, or when the popup is handed to RechargeDialog instead. The page's alignment and
     * columns are recomputed on every call, while scaling and layout run only on the first call
     * for a given page object.
     */
    public static ProtocolView createView(DialogHost dialogHost, BaseControl root) {
        if (root == null || dialogHost == null) {
            return null;
        }

        // A type 30002 root is cast to PopupPage and checked for the delay value -2098 before the
        // general page path runs.
        if (root.getType() == 30002) {
            PopupPage popupPage = (PopupPage)root;
            if (popupPage.getDelay() == -2098) {
                // Opens at most one RechargeDialog at a time. Returning null means showResult adds
                // no confirm dialog of its own on top.
                if (!RechargeDialog.isAnyShowing()) {
                    new RechargeDialog(dialogHost.getActivity(), popupPage).show();
                }
                return null;
            }
        }
        int type = root.getType();
        if (30003 == type || 30002 == type) {
            CommonPage commonPage = (CommonPage) root;
            // Only type 30002 counts as titled, so it takes the popup sizing below; type 30003
            // takes the full-screen sizing.
            boolean hasTitle = 30002 == type;
            Resources resources = dialogHost.getActivity().getResources();
            // Block increment stays at 10 for full pages and is replaced by the popup's horizontal
            // padding resource for titled pages.
            int blockInc = 10;
            if (hasTitle) {
                int paddingHor = resources.getDimensionPixelSize(R.dimen.popOutPaddingHorForProtcl)
                        + resources.getDimensionPixelSize(R.dimen.popPaddingHor);
                // Popup width is the screen width minus both sides' outer and inner padding. For a
                // 1080-pixel screen and paddings of 30 and 20, that is 1080 - 2 * 50 = 980.
                commonPage.alignment = (int) (DensityUtil.screenWidth - 2 * paddingHor);
                // Popup height is two thirds of the screen height, so a 1920-pixel screen gives
                // 1280.
                commonPage.columns = (int) (2f * DensityUtil.screenHeight / 3f);
                blockInc = resources.getDimensionPixelSize(R.dimen.popPaddingHor);
            } else {
                // Full pages use the whole width and subtract the top bar height from the screen
                // height; for example, 1920 - 150 = 1770.
                float offset = resources.getDimensionPixelSize(R.dimen.topview_height);
                commonPage.alignment = (int) (DensityUtil.screenWidth);
                commonPage.columns = (int) (DensityUtil.screenHeight - offset);
            }
            // Scaling has to happen before layout, because BlockLayout measures controls using the
            // font sizes and dimensions that prepareLayout sets.
            prepareLayout(commonPage);
            // The loaded flag lets a page shown again, for example through a second createView
            // call, reuse its earlier layout instead of laying out again.
            if (!commonPage.loaded) {
                BlockLayout layout = new BlockLayout(commonPage, (int) (10.0f * GlobalVar.canvasScale),
                        (int) (20 * GlobalVar.canvasScale), blockInc);
                layout.layout();
                commonPage.loaded = true;
            }
            return new ProtocolView(dialogHost, commonPage);
        }
        return null;
    }

    /**
     * Guarded by the page's enabled flag. Scaling multiplies font sizes, so running it twice would
     * compound the scale, for example 14 becoming 21 and then 31 at a scale of 1.5.
     */
    private static void prepareLayout(CommonPage root) {
        if (root.enabled) {
            return;
        }
        root.enabled = true;

        // A timestamp of -1 gives a white background drawable. Any other value is narrowed to int
        // and used directly as the drawable's color.
        if (-1L == root.getTimestamp()) {
            root.icon = new ColorDrawable(Color.WHITE);
        } else {
            root.icon = new ColorDrawable((int)root.getTimestamp());
        }

        // Only the page's direct items are visited; this loop does not recurse into nested
        // controls.
        List<BaseControl> items = root.getItems();
        int N = items.size();
        for (int i = 0; i < N; i++) {
            scaleControl(items.get(i));
        }
    }

    /**
     * Rewrites one control's sizes in place, chosen by its type code. Any type not listed here is
     * left unchanged.
     */
    private static void scaleControl(BaseControl control) {
        int type = control.getType();
        // An exact canvas scale of 1 skips the multiplications, while default font sizes are
        // substituted either way.
        boolean needScale = GlobalVar.canvasScale != 1f;
        switch (type) {
            case 10001: {
                TextControl textControl = (TextControl) control;
                // A font size of -1 means unset and takes GlobalVar.ocWebFontSize as is, without
                // scaling. An explicit size is scaled and truncated, for example 15 at a scale of
                // 1.5 giving 22.
                if (-1 == textControl.getFontSize()) {
                    textControl.setFontSize(GlobalVar.ocWebFontSize);
                } else if (needScale) {
                    textControl.setFontSize((int) (textControl.getFontSize() * GlobalVar.canvasScale));
                }
                // Only text controls get a default color when theirs is -1; hyperlinks keep
                // whatever color they carry.
                if (-1L == textControl.getColor()) {
                    textControl.setColor(-16777216L);
                }
                break;
            }
            case 10002: {
                HyperlinkControl hyperlinkControl = (HyperlinkControl) control;
                if (-1 == hyperlinkControl.getFontSize()) {
                    hyperlinkControl.setFontSize(GlobalVar.ocWebFontSize);
                } else if (needScale) {
                    hyperlinkControl.setFontSize((int) (hyperlinkControl.getFontSize() * GlobalVar.canvasScale));
                }
                break;
            }
            case 10003: {
                ImageControl imageControl = (ImageControl) control;
                // Widths resolve against the screen width minus 20 and are capped at that length.
                // Heights resolve against the full screen height with no cap.
                imageControl.width = parseScaledSize(needScale, imageControl.getWidthSpec(), (int) (DensityUtil.screenWidth - 2 * 10), true);
                imageControl.height = parseScaledSize(needScale, imageControl.getHeightSpec(), (int) DensityUtil.screenHeight, false);
                break;
            }
            // Both type codes are handled as ButtonControl, with the same sizing as images plus
            // the font rule used for text.
            case 10004:
            case 10007: {
                ButtonControl buttonControl = (ButtonControl) control;
                buttonControl.width = parseScaledSize(needScale, buttonControl.getWidthSpec(), (int) (DensityUtil.screenWidth - 2 * 10), true);
                buttonControl.height = parseScaledSize(needScale, buttonControl.getHeightSpec(), (int) DensityUtil.screenHeight, false);
                if (-1 == buttonControl.getFontSize()) {
                    buttonControl.setFontSize(GlobalVar.ocWebFontSize);
                } else if (needScale) {
                    buttonControl.setFontSize((int) (buttonControl.getFontSize() * GlobalVar.canvasScale));
                }
                break;
            }
            // Input controls only get the font rule; their sizes are not resolved here.
            case 10006: {
                InputControl inputControl = (InputControl) control;
                if (-1 == inputControl.getFontSize()) {
                    inputControl.setFontSize(GlobalVar.ocWebFontSize);
                } else if (needScale) {
                    inputControl.setFontSize((int) (inputControl.getFontSize() * GlobalVar.canvasScale));
                }
                break;
            }
        }
    }

    /**
     * Turns a size spec into pixels. A value ending in '%' is a share of normalLength, and
     * anything else is a pixel count that is scaled and then optionally capped. A spec that is not
     * an integer makes Integer.parseInt throw NumberFormatException, which propagates up to
     * createView.
     */
    private static int parseScaledSize(boolean needScale, String spec, int normalLength, boolean needMax) {
        int length;
        // Drops the last character, assumed to be '%'. With normalLength 1060, "50%" gives 1060 *
        // 50 / 100 = 530. Percentages are never capped, so "150%" gives 1590.
        if (spec.indexOf('%') != -1) {
            length = Integer.parseInt(spec.substring(0, spec.length() - 1));
            length = normalLength * length / 100;
        } else {
            // An absolute value is multiplied by canvasScale when scaling applies: "400" at a
            // scale of 3 becomes 1200.
            length = Integer.parseInt(spec);
            if (needScale) {
                length = (int) (length * GlobalVar.canvasScale);
            }

            // The cap applies only to absolute values and only when needMax is set, so the 1200
            // above becomes 1060 for a width but stays 1200 for a height.
            if (length > normalLength && needMax) {
                length = normalLength;
            }
        }
        return length;
    }

    /**
     * Returns false only for a null or empty URL; every other path returns true, including those
     * that end up opening nothing. The host's activity is read before the URL check, and names and
     * values supply optional body parameters for the fallback server request.
     */
    public static boolean handleUrl(final DialogHost host, DialogInterface dialog, final ResultCallback callback, String url, int useCache, String names[], String values[]) {
        final Activity act = host.getActivity();
        if (url == null || url.length() == 0) {
            return false;
        }
        final boolean isLocal = url.startsWith("local://");
        RecInfo recInfo = null;
        int funid = UrlParams.getInt(url, "funid");
        int rtype = UrlParams.getInt(url, "rtype");
        // A nonzero rtype wins over every other branch, local or not. The query is copied into a
        // RecInfo and handed to RecViewFactory, and no request is sent.
        if (rtype != 0) {
            String text = UrlParams.getString(url, "desc");
            int bookid = UrlParams.getInt(url, "id");
            // A missing or non-positive id falls back to the bookid parameter, so
            // "?rtype=2&id=0&bookid=77" opens record 77.
            if (bookid <= 0) {
                bookid = UrlParams.getInt(url, "bookid");
            }
            String author = UrlParams.getString(url, "specname");
            String date = UrlParams.getString(url, "pubtime");
            String name = UrlParams.getString(url, "bookname");
            int allNum = UrlParams.getInt(url, "number");
            String tags = UrlParams.getString(url, "href");
            String fname = UrlParams.getString(url, "name");
            String cover = UrlParams.getString(url, "imgsrc");
            int srctype = UrlParams.getInt(url, "st");
            int type = UrlParams.getInt(url, "ty");
            int lid = UrlParams.getInt(url, "lid");
            int mid = UrlParams.getInt(url, "mid");
            recInfo = new RecInfo();
            recInfo.setRType(rtype);
            recInfo.setRecId(bookid);
            recInfo.setSpecName(author);
            recInfo.setPubTime(date);
            recInfo.setNumber(allNum);
            recInfo.setBookName(name);
            recInfo.setDetail(text);
            recInfo.setHref(tags);
            recInfo.setName(fname);
            recInfo.setImgSrc(cover);
            recInfo.setJumpFunId(funid);
            recInfo.setSt(srctype);
            recInfo.setTy(type);
            recInfo.setLid(lid);
            recInfo.setMid(mid);
            RecViewFactory.getInstance().openRecInfo(act, recInfo);
            return true;
        } else if (isLocal && handleLocalUrl(host, url)) {
            return true;
        } else if (isLocal && -3001 == funid) {
            InputMethodManager imm = (InputMethodManager)
                    act.getSystemService(Context.INPUT_METHOD_SERVICE);
            if(imm.isActive())
            {
                InputMethodManager imm1 = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
                if(imm1 != null && act.getCurrentFocus() != null && act.getCurrentFocus().getWindowToken() != null)
                {
                    imm1.hideSoftInputFromWindow(act.getCurrentFocus().getWindowToken(), 2);
                }
            }
            if (null != dialog) {
                dialog.cancel();
            } else {
                act.finish();
            }
            return true;

        } else if (isLocal && -2050 == funid) {
            host.showExitDialog();
            return true;
        }  else if (!isLocal && funid == 4022) {
            Intent intent = new Intent(act,RechargeActivity.class);
            act.startActivity(intent);
            return true;
        } else if (!isLocal && (4495 == funid || funid == 4106)) {
            if (GlobalVar.startData != null) {
                if (GlobalVar.startData.getAdFlag() == 0) {
                    Intent intent = new Intent(act, AppCenterActivity.class);
                    intent.putExtra("appCenter_funid", funid);
                    act.startActivity(intent);
                }
            }
            return true;
        } else {
            if (!isLocal && 4006 == funid) {
                BookTopicItemActivity.start(act, url);
                return true;
            } else if (!isLocal && 4009 == funid) {
                // Here the fallback to the id parameter happens only when bookid is exactly 0, and
                // an empty or missing bookname falls back to the name parameter.
                int bookid = UrlParams.getInt(url, "bookid");
                if (bookid == 0) {
                    bookid = UrlParams.getInt(url, "id");
                }
                String bookName = UrlParams.getString(url, "bookname");
                if (bookName == null || bookName.equals("")) {
                    bookName = UrlParams.getString(url, "name");
                }
                // A link naming a chapter (p) opens that chapter, in the shelf's record if there is one.
                int p = UrlParams.getInt(url, "p");
                if (p > 0) {
                    BookRecord br = BookManager.getInstance().findBook(bookid);
                    // When the book is not on the shelf, the record id is -1 and the URL's name is
                    // used instead of the stored one.
                    BookReadActivity.startReadActivityByBook(act, bookid, br == null ? -1L : br.id, br == null ? bookName : br.name, p, 0);
                    return true;
                }
                // Without a positive chapter, the book opens through startReadPage using only the
                // id and name.
                BookReadActivity.startReadPage(act, bookid, bookName);
                return true;
            } else if (!isLocal && funid == 4481) {
                Intent intent = new Intent(act, MonthlyListActivity.class);
                act.startActivity(intent);
                return true;
            } else if (!isLocal && funid == 4485) {
                Intent intent = new Intent(act, LimitFreeActivity.class);
                String extraDetail = UrlParams.getString(url, "desc");
                String extraPicUrl = UrlParams.getString(url, "imgsrc");
                intent.putExtra("extra_detail", extraDetail);
                intent.putExtra("extra_picsrc", extraPicUrl);
                act.startActivity(intent);
                return true;
            } else if (!isLocal && funid == 4454) {
                Intent intent = new Intent(act, SuperBookActivity.class);
                act.startActivity(intent);
                return true;
            } else if (!isLocal && funid == 4631) {
                host.openSide2();
                return true;
            } else if (!isLocal && 4012 == funid) {
                host.openSide3();
                return true;
            }else if (!isLocal && funid == 4005) {
                Intent intent = new Intent();
                intent.setClass(act, BookTopicActivity.class);
                act.startActivity(intent);
                return true;
            } else if (!isLocal && funid == 4565) {
                Intent intent = new Intent(act, SignActivity.class);
                act.startActivity(intent);
                return true;
            } else if (!isLocal && funid == 4516) {
                Intent intent = new Intent(act, BookCategoryBookListActivity.class);
                // The receiving screen reads this list by position: st, name, lid, mid, id.
                // Numeric values are stored as strings, and a missing id becomes an empty string
                // so the fifth slot always exists.
                ArrayList<String> gparams = new ArrayList<String>();
                gparams.add("" + UrlParams.getInt(url, "st"));
                gparams.add(UrlParams.getString(url, "name"));
                gparams.add("" + UrlParams.getInt(url, "lid"));
                gparams.add("" + UrlParams.getInt(url, "mid"));
                String id = UrlParams.getString(url, "id");
                if (id == null) {
                    id = "";
                }
                gparams.add(id);
                intent.putStringArrayListExtra("data", gparams);
                act.startActivity(intent);
                return true;
            } else if (!isLocal && funid == 4014) {
                Intent intent = new Intent(act, BookRechargeRecordActivity.class);
                act.startActivity(intent);
                return true;
            } else if (!isLocal && funid == 4457) {
                act.startActivity(new Intent(act, BookMsgCenterActivity.class));
                return true;
            }
            else if (!isLocal && funid == -2080) {
                String outX = UrlParams.getDecodedString(url, "outx");
                Intent intent = new Intent(act, RechargeActivity.class);
                intent.putExtra("url" , outX);
                act.startActivity(intent);
                return true;
            }
            else if (!isLocal && funid == -2081) {
                String outX = UrlParams.getDecodedString(url, "outx");
                Intent intent = new Intent(act, X5WebViewActivity.class);
                intent.putExtra("type" , 0);
                intent.putExtra("url" , outX);
                act.startActivity(intent);
                return true;
            }
            else if (!isLocal && funid == 4300) {
                Intent intent = new Intent(act, BookRecomActivity.class);
                intent.putExtra("funid", 4300);
                intent.putExtra("name", act.getString(R.string.free));
                act.startActivity(intent);
                return true;
            }
            else if (!isLocal && funid == 4002) {
                Intent intent = new Intent(act, BookRankActivity.class);
                act.startActivity(intent);
                return true;
            }
            else if (!isLocal && funid == 4568) {
                //广告联盟入口
            if(EventBus.getInstance().hasObservers()){
                // The event is posted only when something is subscribed to the bus. Otherwise
                // ContextUtils.init is called with the activity, and either way the URL counts as
                // handled.
                EventBus.getInstance().post(new AdWallEvent());
            }else{
                ContextUtils.init(act);
            }
                return true;
            }
            // The fallback path covers every URL no branch above claimed, including local ones,
            // and sends it to the server as an API request.
            ApiRequest apiRequest = new ApiRequest(url);
            // Body parameters are added in pairs only when both arrays exist and have equal
            // length; otherwise none are sent.
            if (names != null && values != null && values.length == names.length) {
                for (int i = 0; i < values.length; i++) {
                    apiRequest.addBodyParam(names[i], values[i]);
                }
            }
            // Without a caller callback, dialog 69905 is shown from the activity. In this file it
            // is closed only in the default callback's onError.
            if (callback == null && act != null) {
                act.showDialog(69905);
            }

            apiRequest.setUseCache(false);
            // A caller's callback replaces the default one entirely, so showResult and the dialog
            // handling below are left to the caller.
            if (callback != null) {
                apiRequest.setCallback(callback, true);
            } else {

                apiRequest.setCallback(new ResultCallback() {

                    @Override
                    public boolean isCancelled() {
                        return false;
                    }

                    @Override
                    public void onNoNetwork(final ApiRequest request0) {
                        // Each default callback returns without action once the activity is
                        // finishing, and it posts its work to the UI thread with runOnUiThread
                        // because toasts and dialogs must be created there.
                        if (act == null || act.isFinishing()) {
                            return;
                        }

                        act.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(act, R.string.net_state_no_well,
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onSuccess(ApiRequest request) {
                        if (act == null || act.isFinishing()) {
                            return;
                        }

                        act.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(act, R.string.net_state_no_well,
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onResult(ApiRequest request, final com.obvino.protocol.control.BaseControl baseControl) {
                        // A parsed reply control is rendered through showResult, which opens a
                        // page, shows a popup or shows a toast according to its type.
                        if (act == null || act.isFinishing()) {
                            return;
                        }

                        act.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showResult(host, request, baseControl);
                            }
                        });
                    }

                    @Override
                    public void onError(ApiRequest request) {
                        // On error, only dialog 69905 is closed; no message is shown.
                        if (act == null || act.isFinishing()) {
                            return;
                        }

                        act.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                host.closeDialog(69905);
                            }
                        });
                    }
                }, true);
            }
            // The request is submitted and the method returns true at once, before any callback
            // runs.
            RequestExecutor.getInstance().execute(apiRequest);
            return true;
        }
    }

    /**
     * Handles three reply types. 30003 opens a full page screen with the request's funid, 30002
     * builds a popup view for a confirm dialog, and 30001 shows a toast. Any other type is
     * ignored.
     */
    public static void showResult(DialogHost host, ApiRequest request, BaseControl baseControl) {
        int type = baseControl.getType();
        if (30003 == type) {
            BookServerPageActivity.start(host.getActivity(), (CommonPage)baseControl, request.getFunId());
        } else if (30002 == type) {
            PopupPage page = (PopupPage) baseControl;
            ProtocolView view = ProtocolHandler.createView(host, page);
            // A null view, such as when the recharge dialog took over in createView, means no
            // confirm dialog is shown.
            if (view != null) {
                // The popup's title, button labels and button actions all come from the page, and
                // the dialog's message is empty.
                host.showConfirmDialog(0, view, "", page.getTitle(),
                        page.getLeftText(), page.getRightText(),
                        page.getLeftAction(), page.getRightAction());
            }
        } else if (30001 == type) {
            ToastMessage msg = (ToastMessage) baseControl;
            // The message's getYOffset() value is passed to Toast.makeText as the duration
            // argument.
            Toast.makeText(host.getActivity(), msg.getMessage(), msg.getYOffset()).show();
        }
    }

    /**
     * Same as handleUrl with no body parameters, using the caller's callback.
     */
    public static boolean handleUrlWithListener(DialogHost host, DialogInterface dialog, ResultCallback callback, String url, int useCache) {
        return handleUrl(host, dialog, callback, url, useCache, null, null);
    }

    /**
     * Passes a null callback, so the default callback and dialog 69905 are used.
     */
    public static boolean handleUrlSimple(DialogHost host, DialogInterface dialog, String url, int useCache) {
        return handleUrl(host, dialog, null, url, useCache, null, null);
    }

    /**
     * 执行本地协议请求
     */
    private static boolean handleLocalUrl(DialogHost host, String url) {
        // A funid is parsed only when the text "funid" appears somewhere in the URL; otherwise it
        // stays 0. When the text is present but the value is not an integer, Integer.parseInt
        // throws out of this method.
        Activity act = host.getActivity();
        int funid = 0;
        if (url.indexOf("funid") != -1) {
            funid = Integer.parseInt(UrlParams.getString(url, "funid"));
        }

        if (funid == -2080) {
            String outX = UrlParams.getDecodedString(url, "outx");
            UrlParams.openUrl(act, outX);
            return true;
        } else if (-2050 == funid) {
            // A force value of 0 asks via the exit dialog, and 1 kills the process at once. Any
            // other value, or a missing or non-numeric one, is caught and does nothing, yet true
            // is still returned.
            try {
                String tmpString = UrlParams.getString(url, "force");
                int force = 0;
                force = Integer.parseInt(tmpString);
                if (force == 0) {
                    host.showExitDialog();
                } else if (force == 1) {
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            } catch (Exception e) {
            }
            return true;
        } else if (url.startsWith("local://sms")) {
            try {
                UrlParams.sendSms(host, UrlParams.getString(url, "to"),
                        UrlParams.getString(url, "content"), null);
            } catch (Exception e) {
            }
            return true;
        } else if (url.startsWith("local://coupons")) {
            act.startActivity(new Intent(act, BookCouponsRecordActivity.class));
            return true;
        } else if (url.startsWith("local://tel")) {
            String tel = UrlParams.getString(url, "phone");
            // With CALL_PHONE permission the number is called directly. If that throws, a toast is
            // shown and the dialer is opened instead, and a second failure shows the toast again.
            // Without the permission, a confirm dialog with id -2082 shows the number and a single
            // confirm button.
            if (UrlParams.hasPermission(act, Manifest.permission.CALL_PHONE)) {
                try {
                    Uri uri = Uri.parse("tel:" + tel);
                    Intent intent = new Intent(Intent.ACTION_CALL, uri);
                    act.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        Toast.makeText(act, act.getResources().getString(R.string.exception), Toast.LENGTH_LONG).show();
                        Uri uri = Uri.parse("tel:" + tel);
                        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                        act.startActivity(intent);
                    } catch(Exception sube) {
                        Toast.makeText(act, act.getResources().getString(R.string.exception), Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                host.showConfirmDialog(-2082,
                        null, act.getString(R.string.protocol_1) + tel, act.getString(R.string.tip_title),
                        act.getString(R.string.sure), null, null, null);
            }
            return true;
        } else if (funid == -2044 || funid == -2047) {
            // The common dialog opens only when GlobalVar.getGGNum() is non-empty; true is
            // returned regardless.
            if (!GlobalVar.getGGNum().equals("")) {
                host.showCommonDialog();
            }
            return true;
        } else if (funid == -2023) {
            new ModifyPasswordDialog(act).show();
            return true;
        } else if (funid == -2060) {
            Intent intent = new Intent(act, RechargeActivity.class);
            act.startActivity(intent);
            return true;
        } else if (funid == -2031) {
            Intent intent = new Intent(act, UserLoginActivity.class);
            act.startActivity(intent);
            return true;
        } else if (funid == -88) {
            host.openSide1();
            return true;
        } else if (funid == -1189) {
            host.openSide2();
            return true;
        } else if (funid == 4628) {
            host.openSide4();
            return true;
        }
        else if (funid == 4007) {
            host.openSide5();
            return true;
        }
        else if (-1190 == funid) {
            // Both the image address and the tip text are URL-decoded before the popup shows them.
            String outX = UrlParams.getDecodedString(url, "outx");
            String alt = UrlParams.getDecodedString(url, "alt");
            ImagePopup imagePopup = new ImagePopup(act);
            imagePopup.setImageSource(outX);
            imagePopup.setTipText(alt);
            imagePopup.show();
            return true;
        }
        else if (-1191 == funid) {
            String msg = UrlParams.getString(url, "msg");
            // The position values default to 0 and the tip type to 0 when absent, and only outx is
            // decoded.
            float x = UrlParams.getFloat(url, "x", 0.0F);
            float y1 = UrlParams.getFloat(url, "y1", 0.0F);
            float y2 = UrlParams.getFloat(url, "y2", 0.0F);
            int tipType = UrlParams.getInt(url, "tipType", 0);
            String outXLocal = UrlParams.getDecodedString(url, "outx");

            TipPopup tipPopup = new TipPopup(act,x,y1,y2,msg,tipType);
            tipPopup.setOutx(outXLocal);
            tipPopup.show();
            return true;
        }else if (-1200 == funid) {
            // The redirect address is read without decoding, and keytype defaults to 1. Keytypes
            // 1, 5 and 6 fill the bundle with different keys, and any other value leaves it empty,
            // but login is still called.
            String redirectURI = UrlParams.getString(url, "outx");
            int requestType = UrlParams.getInt(url, "keytype", 1);
            String title = UrlParams.getString(url, "title");
            String summary = UrlParams.getString(url, "summary");
            String targetUrl = UrlParams.getString(url, "targeturl");
            String imageUrl = UrlParams.getString(url, "imageurl");
            String app_name = UrlParams.getString(url, "appname");

            Bundle params = new Bundle();

            if (requestType == 1) {
                params.putInt("req_type", 1);
                params.putString("title", title);// 标题
                params.putString("summary", summary);// 摘要
                params.putString("targetUrl", targetUrl);// 内容地址
                params.putString("imageUrl", imageUrl);// 网络图片地址
                params.putString("appName", app_name);// 应用名称
            } else if (requestType == 5) {
                params.putInt("req_type", 5);
                params.putString("appName", app_name);// 应用名称
                // For keytype 5 the image URL is stored under the local-image key rather than the
                // network one.
                params.putString("imageLocalUrl", imageUrl);
            } else if (requestType == 6) {
                params.putInt("req_type", 6);
                params.putString("title", title);
                params.putString("summary", summary);
                params.putString("imageUrl", imageUrl);
                params.putString("appName", app_name);
            }

            QqAuthHelper.getInstance().login(host, params, redirectURI);

            return true;
        }else if (-1201 == funid) {
            String redirectURI = UrlParams.getString(url, "outx");

            int requestType = UrlParams.getInt(url, "keytype", 1);
            String title = UrlParams.getString(url, "title");
            String summary = UrlParams.getString(url, "summary");
            String targetUrl = UrlParams.getString(url, "targeturl");
            String imageUrl = UrlParams.getString(url, "imageurl");

            Bundle params = new Bundle();

            if (requestType == 1) {
                params.putInt("req_type", 1);
                params.putString("title", title);// 标题
                params.putString("summary", summary);// 摘要
                params.putString("targetUrl", targetUrl);// 内容地址
                String str = imageUrl;
                // The single image URL is wrapped in a one-element list because this call takes
                // the image under a string-list key.
                ArrayList<String> imageUrls = new ArrayList<String>();
                imageUrls.add(str);
                params.putStringArrayList("imageUrl", imageUrls); //分享的图片, 以ArrayList<String>的类型传入
            }

            QqAuthHelper.getInstance().loginAlternate(host, params, redirectURI);

            return true;
        }

        // A false return lets handleUrl try its own -3001 and -2050 checks and then fall through
        // to a server request.
        return false;
    }

    /**
     * Logs the raw text, parses it as JSON and acts on the action and num fields. Unparseable
     * input returns false.
     */
    public static boolean handleJsonAction(Context context, String jsonObject) {
        Logger.log(jsonObject);
        JSONObject json = null;
        try {
            json = new JSONObject(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (json == null) {
            return false;
        }
        // optInt returns 0 for missing fields, so "{}" is treated as action 0 and returns true.
        int action = json.optInt("action");
        int num = json.optInt("num");
        switch (action) {
            // Action 0 returns true even when the context is not a BaseActivity and nothing
            // happens.
            case 0:
                if (context instanceof BaseActivity) {
                    ((BaseActivity)context).goHome();
                }
                return true;
            case 1:
                // The num field, 0 when absent, is passed through to the VIP guide screen.
                VipGuideActivity.start(context, num);
                return true;
            case 2:
                SubjectListActivity.start(context);
                return true;
            case 3:
                context.startActivity(new Intent(context, ViewPagerActivity.class));
                return true;
            case 4:
                context.startActivity(new Intent(context, SearchActivity.class));
                return true;
        }
        // Any action outside 0 to 4 is reported as not handled.
        return false;
    }
}
