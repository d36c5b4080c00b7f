/*
 * Runs the overlay menu on the reading screen: a top bar, a bottom bar with reading progress, a
 * settings panel (font size, brightness, typefaces, themes), a font list and auto-read controls.
 * Taps go through onClick and the seek bars through onProgressChanged. These write shared settings
 * in GlobalVar, LocalSettings and preferences, then ask the hosting BookReadActivity's
 * ReadController or the PageReadView singleton to relayout, jump or change page. refresh() resyncs
 * every widget from that shared state, and switchPanel and switchAutoReadLayout choose which
 * bottom area is visible. Typeface download callbacks from TypefaceManager are posted to the
 * view's Handler before they touch widgets.
 */
package com.obvino.readpage;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.obvino.GlobalVar;
import com.obvino.database.BookManager;
import com.obvino.database.BookRecord;
import com.obvino.prefs.LocalSettings;
import com.obvino.protocol.WebUrls;
import com.obvino.setting.ReadSettingActivity;
import com.obvino.typeface.TypefaceManager;
import com.obvino.util.AnimationUtil;
import com.obvino.util.AppUtils;
import com.obvino.util.DensityUtil;
import com.jb.autoread.AutoReadBar;
import com.jb.autoread.AutoReadController;
import com.jb.book.config.ReaderConfig;
import com.jb.book.render.ReaderControl;
import com.jb.book.theme.ReaderTheme;
import com.jb.layout.LayoutSource;
import com.jb.page.MeasureTool;
import com.jb.reader.ReadController;
import com.jb.reader.ReadPageLoader;
import com.jb.reader.view.PageReadView;
import com.jb.reader.view.ThemeManager;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.BurnApp;
import jb.activity.mbook.R;
import jb.activity.mbook.bean.new1.FontResults;
import jb.activity.mbook.bean.new1.FontResults.ListBean;
import jb.activity.mbook.ui.activity.DetailActivity;
import jb.activity.mbook.ui.dialog.FeedDialog;
import jb.activity.mbook.utils.PreferenceUtils;
import jb.activity.mbook.utils.log.Logger;

public class ReadMenuViewEx extends FrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
      TypefaceManager.TypefaceListener {
   
   /**
    * Obtained by casting the constructor's context, so the view can only be inflated inside a
    * BookReadActivity; hiding the menu, finishing, loading chapter URLs and reaching the
    * ReadController all go through it.
    */
   private BookReadActivity readActivity;
   /**
    * Created in the constructor, so it posts to the thread that built the view; the
    * TypefaceManager callbacks below use it to move their widget updates onto that thread.
    */
   private Handler mHandler = null;
   
   private View emptyView = null;           //空白点击区域
   
   private View topBarLayout;
   /**
    * Cleared after a font-size step or a user drag of the reading-progress bar; while false,
    * dispatchTouchEvent swallows every touch until enableTouch sets it back.
    */
   private boolean touchEnabled = true;
   
   private View backButton = null;         //返回按钮
   private TextView titleText = null;      //书名
   private View bookshelfButton = null;    //进入书架按钮
   private View moreButton = null;         //菜单按钮
   private View menuBar = null;            //底部菜单栏区域
   private View menuBottomLine = null;
   private TextView chapterListButton = null; //目录按钮
   private TextView dayNightText = null;      //日夜间按钮
   private TextView settingButton = null;     //设置面板按钮
   /**
    * These initial values are replaced in the constructor by the readmenu_tvColor_sel and
    * readmenu_tvColor_unsel color resources.
    */
   private int selectedColor = 0xFF1DAEC7;           //选中色
   private int unselectedColor = 0xFFFFFFFF;         //未选中色
   
   private int selectedThemeIndex = 0;                        //选中的主题
   private int lastThemeIndex = 0;
   
   private TextView progressTip = null;      //拖动亮度条时的提示信息
   /**
    * Posted by showProgressTip and run one second after the latest update to hide the brightness
    * percentage tip.
    */
   protected Runnable hideTipRunnable = new Runnable() {
      @Override
      public void run() {
         progressTip.setVisibility(View.INVISIBLE);
      }
   };                                       //提示信息隐藏任务
   
   private LinearLayout fontSizeLayout = null;   //字体按钮大小布局
   private LinearLayout settingLayout = null;    //设置布局
   
   private View xinheiFontLayout = null;       /**字体按钮布局*/
   private View recommendIcon = null;          //推荐小图标
   private View fontMinusView = null;          //减少字体按钮
   private View fontPlusView = null;           //增大字体按钮
   private TextView fontSizeText = null;       //字体大小显示
   private View divider1 = null;               //分隔线1
   private View divider2 = null;               //分隔线2
   private View divider3 = null;               //分隔线3
   private View divider4 = null;               //分隔线4
   private View readProgressLayout = null;     //阅读进度布局 
   
   private TextView defaultFontText = null;    //默认字体
   private TextView xinheiFontText = null;     //信黑字体文字
   
   private TextView fontProgressText = null;   //字体下载进度显示
   
   private SeekBar lightSeekBar = null;        //亮度调节条
   private Button lightMinusButton = null;     //减小亮度按钮
   private Button lightPlusButton = null;      //增大亮度按钮
   
   private View settingPanelLayout = null;     //设置面板
   
   private TextView moreSettingButton = null;  //更多设置按钮
   private HorizontalScrollView themeScroll = null;  //主题滚动视图
   private LinearLayout themeContainer = null;            //主题容器
   private View progressLayout = null;         //阅读进度视图
   private SeekBar readProgressSeek = null;    //阅读进度拖动条
   private TextView progressText = null;       //阅读进度文字
   private TextView progressMinusButton = null;//后退按钮
   private TextView progressPlusButton = null; //前进按钮
   
   private View autoReadDivider;               //自动阅读分割线
   private View autoReaderLayout = null;       //自动阅读布局
   private View autoReaderTab = null;          //自动阅读标签
   private TextView autoReaderSwitch = null;   //自动开关按钮
   
   private TextView autoReadTimeText;
   private TextView autoReadStatusText;
   private View autoReadAddButton;
   private TextView autoReadReduceButton;
   
   private TextView autoReadBottomButton;
   private TextView autoReadRightButton;
   private TextView autoReadLeftButton;
   private TextView autoReadTopButton;
   
   /**
    * Filled by buildThemeThumbnails with one entry per day theme, in the same order as the
    * thumbnails in themeContainer; themeClickListener indexes both arrays by child position, so
    * the arrays and children must stay aligned.
    */
   protected Drawable[] leftThemeDrawables = null;   //未选中主题的背景
   protected Drawable[] selectedThemeDrawables = null; //选中主题的背景
   
   /**
    * Brightness floor: setLightProgress never saves a level below this value.
    */
   private static int minLightProgress = 10;          //亮度最小值
   /**
    * Static, so shared by every instance of the menu; holds the raw value the user dragged to
    * below the floor, which applyBrightness puts back on the seek bar instead of the clamped
    * stored level.
    */
   private static int defaultLightProgress;           //低于最小值时记录的亮度
   
   /**
    * Popup sizes in pixels, computed on the first tap of the more button; zero means not yet
    * computed.
    */
   private int morePopupOffsetX;
   private int morePopupOffsetY;
   private int morePopupWidth;
   /**
    * Built on the first tap of the more button and cleared by resetReadState, so the next tap
    * rebuilds it in the current skin's colors.
    */
   private View moreDialogView;
   
   /**
    * Inflates layout_read_menu into this frame, looks up each widget and registers this view as
    * click or seek listener, then fills the font list. fontPanelLayout and selectedFontText are
    * looked up before loadFontList runs at the end, because the font rows are added to the former
    * and the latter is set while styling them.
    */
   public ReadMenuViewEx(Context context, AttributeSet attrs) {
      super(context, attrs);
      readActivity = (BookReadActivity)context;
      selectedColor = readActivity.getResources().getColor(R.color.readmenu_tvColor_sel);
      unselectedColor = readActivity.getResources().getColor(R.color.readmenu_tvColor_unsel);
      mHandler = new Handler();
      inflate(getContext(), R.layout.layout_read_menu, this);
      emptyView = findViewById(R.id.empty);
      emptyView.setOnClickListener(this);
      
      //设置顶部空出状态栏距的高度
      setPadding(0, DensityUtil.getStatusBarHeight(), 0, 0);
      topBarLayout = findViewById(R.id.lyTopview);
      backButton = findViewById(R.id.fl_back);
      bookshelfButton = findViewById(R.id.fl_to_bookshelf);
      moreButton = findViewById(R.id.fl_to_more);
      fontPanelLayout = (LinearLayout) findViewById(R.id.ll_font_panel);

      // The bookshelf shortcut is removed from the top bar when the global flag says not to show
      // it.
      if (!GlobalVar.isShowBookshelf()) {
         bookshelfButton.setVisibility(View.GONE);
      }
      titleText = (TextView)findViewById(R.id.tvTitle);
      readProgressLayout = findViewById(R.id.rl_read_progress);
      backButton.setOnClickListener(this);
      bookshelfButton.setOnClickListener(this);
      moreButton.setOnClickListener(this);
      menuBar = findViewById(R.id.lyButtonMenu);
      menuBottomLine = findViewById(R.id.view_line_menu_bottom);
      
      chapterListButton = (TextView)findViewById(R.id.tvCata);
      dayNightText = (TextView)findViewById(R.id.tvDayOrNight);
      settingButton = (TextView)findViewById(R.id.tvSetting);
      selectedFontText = (TextView) findViewById(R.id.tv_font_selected);
      fontPanelCloseButton = (TextView) findViewById(R.id.tv_font_panel_close);
      findViewById(R.id.ll_font_picker).setOnClickListener(this);
      fontPanelCloseButton.setOnClickListener(this);
      
      chapterListButton.setOnClickListener(this);
      dayNightText.setOnClickListener(this);
      settingButton.setOnClickListener(this);
      
      progressTip = (TextView)findViewById(R.id.progressTip);
      fontSizeLayout = (LinearLayout)findViewById(R.id.lyFont);
      settingLayout = (LinearLayout)findViewById(R.id.ll_bottom_setting);
      
      xinheiFontLayout = findViewById(R.id.lyXinhei);
      recommendIcon = findViewById(R.id.recom_ico);
      
      fontMinusView = findViewById(R.id.tvFontMinus);
      fontPlusView = findViewById(R.id.tvFontPlus);
      fontSizeText = (TextView)findViewById(R.id.tvFontSize);
      
      fontMinusView.setOnClickListener(this);
      fontPlusView.setOnClickListener(this);
      defaultFontText = (TextView)findViewById(R.id.tvTF_defalut);
      xinheiFontText = (TextView)findViewById(R.id.tvTF_Xinhei);
      fontProgressText = (TextView)findViewById(R.id.tf_progress);
      defaultFontText.setOnClickListener(this);
      xinheiFontLayout.setOnClickListener(this);
      
      lightSeekBar = (SeekBar)findViewById(R.id.seek_light);
      lightSeekBar.setOnSeekBarChangeListener(this);
      lightMinusButton = (Button)findViewById(R.id.btn_light_miuns);
      lightPlusButton = (Button)findViewById(R.id.btn_light_plus);
      lightMinusButton.setOnClickListener(this);
      lightPlusButton.setOnClickListener(this);

      settingPanelLayout = findViewById(R.id.lySetting);
      divider1 = findViewById(R.id.view_line_1);
      divider2 = findViewById(R.id.view_line_2);
      divider3 = findViewById(R.id.view_line_3);
      divider4 = findViewById(R.id.view_line_4);
      moreSettingButton = (TextView)findViewById(R.id.tvMoreSetting);
      moreSettingButton.setOnClickListener(this);
      themeScroll = (HorizontalScrollView)findViewById(R.id.hsv_theme);
      themeScroll.setFadingEdgeLength(0);
      
      autoReaderLayout = findViewById(R.id.lyAutoReader);
      autoReadDivider = findViewById(R.id.view_line_read);
      autoReaderTab = findViewById(R.id.tvAotuReader);
      autoReaderTab.setOnClickListener(this);
      autoReaderSwitch = (TextView)findViewById(R.id.autoReaderSwitch);
      autoReaderSwitch.setOnClickListener(this); 
      
      autoReadTimeText = (TextView)findViewById(R.id.autoreader_timetext);
      autoReadStatusText = (TextView)findViewById(R.id.autoreader_tip_onoff);
      
      autoReadAddButton = findViewById(R.id.autoreader_add);
      autoReadReduceButton = (TextView)findViewById(R.id.autoreader_reduction);
      autoReadTopButton = (TextView)findViewById(R.id.autoreader_top);
      autoReadRightButton = (TextView)findViewById(R.id.autoreader_right);
      autoReadLeftButton = (TextView)findViewById(R.id.autoreader_left);
      autoReadBottomButton = (TextView)findViewById(R.id.autoreader_bottom);
      
      autoReadTopButton.setOnClickListener(this);
      autoReadRightButton.setOnClickListener(this);
      autoReadLeftButton.setOnClickListener(this);
      autoReadBottomButton.setOnClickListener(this);
      autoReadStatusText.setOnClickListener(this);
      
      autoReadAddButton.setOnClickListener(this);
      autoReadReduceButton.setOnClickListener(this);
      
      // Returning true consumes each touch that reaches this frame without a child handling it, so
      // taps on gaps in the menu do not fall through to the page beneath.
      setOnTouchListener(new OnTouchListener() {
         @Override
         public boolean onTouch(View v, MotionEvent event) {
            return true;
         }
      });
      
      themeContainer = (LinearLayout)findViewById(R.id.ly_theme);
      progressLayout = findViewById(R.id.lyProgress);
      progressMinusButton = (TextView)findViewById(R.id.btn_progress_minus);
      progressPlusButton = (TextView)findViewById(R.id.btn_progress_plus);
      progressText = (TextView)findViewById(R.id.tv_progress);
      progressMinusButton.setOnClickListener(this);
      progressPlusButton.setOnClickListener(this);
      readProgressSeek = (SeekBar)findViewById(R.id.seek_progress);
      readProgressSeek.setOnSeekBarChangeListener(this);
      
      loadFontList();
   }
   
   /**
    * Moves the brightness seek bar to the stored level of the current skin, the night level when
    * skinSetting is 1. A stored level at or below the floor of 10 is replaced by
    * defaultLightProgress: after a drag to 4, saveBrightness stored 10, and here 10 ≤ 10 puts the
    * bar back at 4. defaultLightProgress is 0 if nothing was recorded.
    */
   protected void applyBrightness() {
      int lightType = GlobalVar.bgLightType;
      if (GlobalVar.skinSetting == 1) {
         lightType = GlobalVar.bgLightTypeNight;
      }
      if (lightType <= minLightProgress) {
         lightType = defaultLightProgress;
      }
      lightSeekBar.setProgress(lightType);
   }

   /**
    * Reads the cached font list JSON from the "font_panel" preference and builds one row per
    * entry. A system-default entry of type 0 is inserted at index 0 before the rows are built, so
    * row i shows fontList.get(i). An empty preference, a null parse result or a null list leaves
    * the panel without rows.
    */
   private void loadFontList() {
      LayoutInflater inflater = LayoutInflater.from(readActivity);
      String json = PreferenceUtils.getStringPref(BurnApp.getInstance(), "font_panel");
      if(!TextUtils.isEmpty(json)) {
         FontResults fontResults = JSON.parseObject(json, FontResults.class);
         if (null != fontResults && null != fontResults.getList()) {
            fontList = fontResults.getList();
            ListBean defaultFont = new ListBean();
            defaultFont.download = true;
            defaultFont.setType(0);
            defaultFont.setTitle("系统默认");
            fontList.add(0, defaultFont);
            for (int i = 0; i < fontList.size(); i++) {
               View view = inflater.inflate(R.layout.mvp_layout_item_font_pick, null);
               FontItemHolder fontItemHolder = new FontItemHolder(view);
               // The row's own click handler reads its entry back from fontList through this
               // index.
               fontItemHolder.index = i;
               fontItemHolders.add(fontItemHolder);
               fontPanelLayout.addView(view);
               ListBean listBean = fontList.get(i);
               // The download flag set on the default entry above is overwritten here too; every
               // entry ends up flagged by TypefaceManager.isAvailable.
               listBean.download = TypefaceManager.getInstance().isAvailable(listBean);
            }
            refreshFontItems();
         }
      }
   }
   
   /**
    * Type of the active typeface as read from TypefaceManager on the last refreshFontItems;
    * compared with each entry's type to pick the selected row.
    */
   private int currentFontType;

   /**
    * Restyles every font row from fontList and TypefaceManager state, relying on fontItemHolders
    * and fontList having the same length and order as loadFontList builds them. An available font
    * shows either the selected mark, with its title copied into selectedFontText, or a select
    * hint. A font not yet available shows a download label, or its download percentage when it is
    * the font last reported by onProgress.
    */
   private void refreshFontItems() {
      currentFontType = TypefaceManager.getInstance().currentType;
      for (int i = 0; i < fontItemHolders.size(); i++) {
         ListBean listBean = fontList.get(i);
         FontItemHolder fontItemHolder = fontItemHolders.get(i);
         fontItemHolder.fontNameText.setText(listBean.getTitle());
         // All three indicators are hidden first so that only the one chosen below shows on the
         // row.
         fontItemHolder.selectHint.setVisibility(View.INVISIBLE);
         fontItemHolder.selectedIcon.setVisibility(View.INVISIBLE);
         fontItemHolder.downloadText.setVisibility(View.INVISIBLE);
         int color;
         if (GlobalVar.skinSetting == 1) {
            color = R.color.read_menu_bg_night_pressed;
         } else {
            color = R.color.gray_divider;
         }
         fontItemHolder.divider.setBackgroundResource(color);
         if(listBean.download){
            if(listBean.getType() == currentFontType) {
               fontItemHolder.fontNameText.setTextColor(Color.parseColor("#ff9147"));
               fontItemHolder.selectedIcon.setVisibility(View.VISIBLE);
               selectedFontText.setText(listBean.getTitle());
            } else {
               fontItemHolder.fontNameText.setTextColor(Color.parseColor("#999999"));
               fontItemHolder.selectHint.setVisibility(View.VISIBLE);
            }
         } else {
            fontItemHolder.downloadText.setVisibility(View.VISIBLE);
            // Reference comparison: only the very ListBean object passed to onProgress shows its
            // percentage, such as "45%"; every other unavailable row reads 下载.
            if (null == pendingFont || pendingFont != listBean) {
               fontItemHolder.downloadText.setText("下载");
            } else {
               fontItemHolder.downloadText.setText(pendingFontProgress + "%");
            }
         }
         // New listeners replace the old ones on each refresh, so each row's buttons act on the
         // entry now at that index.
         fontItemHolder.downloadText.setOnClickListener(new FontClickListener(listBean));
         fontItemHolder.selectHint.setOnClickListener(new FontClickListener(listBean));
      }

   }
   
   /**
    * Recolors panels, bars and dividers for the current skin: night colors when skinSetting is 1,
    * white or gray otherwise. It then restyles the font rows, whose dividers follow the same rule.
    */
   private void applyNightTheme() {
      autoReaderLayout.setBackgroundResource(
         GlobalVar.skinSetting == 1 ? R.color.read_menu_bg_night : R.color.white);
      topBarLayout.setBackgroundResource(
         GlobalVar.skinSetting == 1 ? R.color.read_menu_bg_night : R.color.white);
      settingPanelLayout.setBackgroundResource(
         GlobalVar.skinSetting == 1 ? R.color.read_menu_bg_night : R.color.white);
      
      int dividerRes;
      if (GlobalVar.skinSetting == 1) {
         dividerRes = R.color.read_menu_bg_night_pressed;
      } else {
         dividerRes = R.color.gray_divider;
      }
      divider1.setBackgroundResource(dividerRes);
      divider2.setBackgroundResource(dividerRes);
      divider3.setBackgroundResource(dividerRes);
      divider4.setBackgroundResource(dividerRes);
      progressLayout.setBackgroundResource(
         GlobalVar.skinSetting == 1 ? R.color.read_menu_bg_night : R.color.white);
      menuBar.setBackgroundResource(
         GlobalVar.skinSetting == 1 ? R.color.read_menu_bg_night : R.color.white);
      fontPanelLayout.setBackgroundResource(
         GlobalVar.skinSetting == 1 ? R.color.read_menu_bg_night : R.color.white);
      menuBottomLine.setBackgroundResource(
         GlobalVar.skinSetting == 1 ? R.color.read_menu_bg_night_pressed : R.color.gray_divider);
      autoReadDivider.setBackgroundResource(
         GlobalVar.skinSetting == 1 ? R.color.read_menu_bg_night_pressed : R.color.gray_divider);
      refreshFontItems();
   }
   
   /**
    * Resyncs the whole menu from global and reader state before it shows; does nothing while the
    * activity has no ReadController. Colors, brightness and panel visibility are reset first, then
    * the auto-read mode decides between the normal bottom bar and the auto-read controls.
    */
   public void refresh() {
      ReadController readController = readActivity.getReadController();
      if(readController == null) {
         return;
      }
      byte readMode = readController.getReadMode();
      String title = readController.getDisplayName();
      // In read mode 7 the progress bar tracks the page percentage and its side buttons are
      // relabelled to step pages; a page percent of 0.372 sets the bar and label to 37.
      if (readMode == 7 && PageReadView.getInstance() != null) {
         int progress = toPercent(PageReadView.getInstance().getCurPagePercent());
         readProgressSeek.setProgress(progress);
         progressText.setText(progress + "%");
         setReadProgressVisible(true);
         progressMinusButton.setText(jb.activity.mbook.R.string.pre_page);
         progressPlusButton.setText(jb.activity.mbook.R.string.next_page);
      } else {
         PageReadView.getInstance();
      }
      if (title != null && title.length() > 0) {
         titleText.setText(title);
      } else {
         String s = getResources().getString(jb.activity.mbook.R.string.back_action);
         titleText.setText(s);
      }
      
      Configuration cf = this.getContext().getResources().getConfiguration(); 
      // Font-size and setting rows stack vertically in portrait and lie in a row in landscape; any
      // other orientation value leaves them as they are.
      if (cf.orientation == Configuration.ORIENTATION_PORTRAIT) {
         if (this.fontSizeLayout.getOrientation() != LinearLayout.VERTICAL) {
            this.fontSizeLayout.setOrientation(LinearLayout.VERTICAL);
         }
      } else if (cf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
         if (this.fontSizeLayout.getOrientation() != LinearLayout.HORIZONTAL) {
            this.fontSizeLayout.setOrientation(LinearLayout.HORIZONTAL);
         }
      }
      
      if (cf.orientation == Configuration.ORIENTATION_PORTRAIT) {
         if (this.settingLayout.getOrientation() != LinearLayout.VERTICAL) {
            this.settingLayout.setOrientation(LinearLayout.VERTICAL);
         }
      } else if (cf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
         if (this.settingLayout.getOrientation() != LinearLayout.HORIZONTAL) {
            this.settingLayout.setOrientation(LinearLayout.HORIZONTAL);
         }
      }
      
      String s = null;
      int drawResId = -1;
      // The button offers the opposite mode: in night skin it shows the day icon and label,
      // otherwise the night ones.
      if(GlobalVar.skinSetting == 1) {
         drawResId = R.drawable.ico_menu_theme_day;
         s = getResources().getString(jb.activity.mbook.R.string.readmenuviewex_3);
      } else {
         drawResId = R.drawable.ico_menu_theme_night;
         s = getResources().getString(jb.activity.mbook.R.string.readmenuviewex_4);
      }
      
      Drawable drawable = getContext().getResources().getDrawable(drawResId);
      // setCompoundDrawables uses the bounds already set on the drawable, so it is sized to its
      // minimum width and height first.
      drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
      dayNightText.setCompoundDrawables(null, drawable, null, null);
      dayNightText.setText(s);
      
      int fontSize = GlobalVar.webFontSize;
      fontSizeText.setText(String.valueOf(fontSize));
      
      applyNightTheme();
      applyBrightness();
      switchPanel(false);
      
      updateFontColors();
      
      // Registers this view as TypefaceManager's listener on each refresh.
      TypefaceManager.getInstance().setListener(this);
   
      // NATURE mode keeps the normal bottom bar; any other auto-read mode swaps it for the
      // auto-read controls.
      if (AutoReadController.getInstance().mode == AutoReadController.Mode.NATURE) {
         switchAutoReadLayout(false);
         AnimationUtil.animateOut(topBarLayout);
         AnimationUtil.animateIn(menuBar);
         AnimationUtil.animateOut(progressLayout);
      } else {
         AnimationUtil.animateOut(topBarLayout);
         switchAutoReadLayout(true);
      }
   }
   
   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
   }
   

   @Override
   protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
      super.onLayout(changed, left, top, right, bottom);
   }
   
   /**
    * Builds a theme thumbnail as two rounded layers: an accent rectangle underneath and the theme
    * color above it, inset by cornerPadding on each side, leaving an accent ring. Selected
    * thumbnails use a 1dp ring in opaque accent; others use theme_thumbnail_corner_padding and the
    * same accent at alpha 0x56. The inner radius shrinks by the padding so the curves stay
    * parallel. For example, a 100 px radius and 3 px padding give an inner layer inset 3 px with a
    * radius of 97 px.
    */
   protected Drawable createThemeDrawable(int backgroundColor, boolean isSelected) {
      GradientDrawable[] sps = new GradientDrawable[2];
      int cornerRadius = getResources().getDimensionPixelSize(R.dimen.dp_50);
      int cornerPadding = isSelected ? getResources().getDimensionPixelSize(R.dimen.dp_1) 
         : getResources().getDimensionPixelSize(R.dimen.theme_thumbnail_corner_padding);
      int cornerColor = isSelected ? 0xFFE63164 : 0x56E63164;
      
      GradientDrawable tmp = new GradientDrawable();
      tmp.setColor(cornerColor);
      tmp.setCornerRadius(cornerRadius);
      sps[0] = tmp;
      
      tmp = new GradientDrawable();
      tmp.setColor(backgroundColor);
      tmp.setCornerRadius(cornerRadius - cornerPadding);
      sps[1] = tmp;
      
      LayerDrawable drawable = new LayerDrawable(sps);
      drawable.setLayerInset(1, cornerPadding, cornerPadding, cornerPadding, cornerPadding);
      
      return drawable;
   }
   
   
   /**
    * Single handler for every button in the menu, its popup and the font panel, matching the
    * widget by identity or, for popup and panel views, by id.
    */
   @Override
   public void onClick(View v) {
      if (v == emptyView) {
         readActivity.hideMenu();
      } else if (v == bookshelfButton) {
         readActivity.hideMenu();
         BookReadActivity.setInstance(null);
         readActivity.finish();
      } else if (v == backButton) {
         readActivity.hideMenu();
         ReadController controller = readActivity.getReadController();
         // While the controller reports a pending lock, the tap only hides the menu and the reader
         // stays open.
         if (controller != null && controller.hasPendingLock()) {
            return;
         }
         try {
            int hadRead = readActivity.getReadController().getCurrentPageView().getReadChapter();
            int hadReadMinutes = readActivity.getTimerScheduler().getReadMinutes();
            Log.e("BookRead", "hadRead:" + hadRead);
            // A short session, under 10 chapters read and under 60 minutes, leaves at once; a
            // longer one may first go through the feedback dialog. Any exception on this path
            // still finishes the activity.
            if (hadRead < 10 && hadReadMinutes < 60) {
               readActivity.e(112);
               readActivity.finish();
               return;
            }
            final FeedDialog feedDialog = new FeedDialog(readActivity);
            if (!feedDialog.shouldShow()) {
               // On this path the activity finishes from the dismiss listener, only after the
               // dialog closes.
               feedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                  @Override
                  public void onDismiss(DialogInterface dialog) {
                     readActivity.finish();
                  }
               });
               feedDialog.show();
               return;
            }
            readActivity.e(112);
            readActivity.finish();
         } catch (Exception e1) {
            e1.printStackTrace();
            readActivity.finish();
         }
      } else if (v == chapterListButton) {
         readActivity.hideMenu();
         ReadController controller = readActivity.getReadController();
         // Without a controller the tap only hides the menu.
         if (controller == null) {
            return;
         }
         readActivity.scrollToScreen(0);
         
      } else if (v == dayNightText) {
         readActivity.hideMenu();
         toggleSkin();
      } else if (v == settingButton) {
         switchPanel(true);
      } else if (v == fontMinusView || v == fontPlusView) {
         setFontSize(v == fontPlusView);
      } else if (v == defaultFontText) {
         TypefaceManager.getInstance().setFont(null, null);
         updateFontColors();
      } else if (v == xinheiFontLayout) {
         // Applying a downloadable font needs mounted external storage; without it only a toast
         // appears. The first entry of TypefaceManager's own list is applied, with this view
         // passed as the listener.
         if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if(TypefaceManager.getInstance().getFontList() != null && TypefaceManager.getInstance().getFontList().size() > 0) {
               ListBean listBean = TypefaceManager.getInstance().getFontList().get(0);
               TypefaceManager.getInstance().setFont(listBean, this);
            } 
            updateFontColors();
         } else {
            Toast.makeText(getContext(), 
               getResources().getString(jb.activity.mbook.R.string.readmenuviewex_6), Toast.LENGTH_SHORT).show();
         }
      } else if (v == moreSettingButton) {
         readActivity.hideMenu();
         Intent intent = new Intent(getContext(), 
            ReadSettingActivity.class);
         getContext().startActivity(intent);
      } else if (v == progressMinusButton || v == progressPlusButton) {
         // In read mode 7 the buttons step the progress bar by one percent, and a step that would
         // leave 0 to 100, such as plus at 100, is dropped. In other modes they jump a whole
         // chapter.
         if (readActivity.getReadController().getReadMode() == 7 
            && PageReadView.getInstance() != null) {
            int progress = readProgressSeek.getProgress();
            if (v == progressMinusButton) {
               progress -= 1;
            } else {
               progress += 1;
            }
            if (progress >= 0 && progress <= 100) {
               readProgressSeek.setProgress(progress);
               setReadProgress(progress);
            }
         } else {
            if (v == progressMinusButton) {
               jumpChapter(false);
            } else {
               jumpChapter(true);
            }

         }
      } else if (v == lightMinusButton || v == lightPlusButton) {
         // A manual step first leaves system-controlled brightness so that the new level is the
         // one applied.
         if(GlobalVar.isSystemLight ) {
            toggleSystemLight();
         }
         int progress = lightSeekBar.getProgress();
         if (v == lightMinusButton) {
            progress -= 1;
         } else {
            progress += 1;
         }
         // The same 0 to 100 bound applies: minus at 0 is ignored, and setLightProgress still
         // raises anything under 10 to 10.
         if (progress >= 0 && progress <= 100) {
            lightSeekBar.setProgress(progress);
            setLightProgress(progress);
         }
      } else if (v == autoReaderTab) {
         readActivity.hideMenu();
         ReadController controller = readActivity.getReadController();
         if (controller != null) {
            controller.addAutoReadListener();
         }
      } else if (v == autoReaderSwitch) {
         // Hides the auto-read controls and the menu, then stops auto reading if there is a
         // controller.
         switchAutoReadLayout(false);
         readActivity.hideMenu();
         ReadController controller = readActivity.getReadController();
         if (controller != null) {
            controller.stopAutoRead();
         }
      } else if (v == autoReadAddButton) {
         // Each speed, direction or position change is followed by updateAutoReadButtons so the
         // labels and selection match the controller.
         AutoReadController.getInstance().speedUp();
         updateAutoReadButtons();
      } else if (v == autoReadReduceButton) {
         AutoReadController.getInstance().slowDown();
         updateAutoReadButtons();
      } else if (v == autoReadStatusText) {
         AutoReadController.getInstance().reverseSpeed();
         updateAutoReadButtons();
      } else if (v == autoReadTopButton) {
         AutoReadController.getInstance().setGravity(AutoReadBar.Gravity.top_center);
         updateAutoReadButtons();
      } else if (v == autoReadBottomButton) {
         AutoReadController.getInstance().setGravity(AutoReadBar.Gravity.bottom_center);
         updateAutoReadButtons();
      } else if (v == autoReadLeftButton) {
         AutoReadController.getInstance().setGravity(AutoReadBar.Gravity.center_left);
         updateAutoReadButtons();
      } else if (v == autoReadRightButton) {
         AutoReadController.getInstance().setGravity(AutoReadBar.Gravity.center_right);
         updateAutoReadButtons();
      } else if (v == moreButton) {
         // The offsets are converted from dp once; DensityUtil.init runs before the width and
         // vertical offset are computed.
         if (morePopupOffsetX == 0) {
            morePopupOffsetX = DensityUtil.dpToPx(readActivity, 80.0F);
         }
         if (morePopupOffsetY == 0) {
            DensityUtil.init(readActivity);
            morePopupWidth = DensityUtil.dpToPx(readActivity, 150.0F);
            morePopupOffsetY = DensityUtil.dpToPx(readActivity, 115.0F);
         }
         // The popup view and its colors are built for the skin active at this moment;
         // resetReadState discards both so a skin change rebuilds them.
         if (moreDialogView == null) {
            LayoutInflater mInflater = LayoutInflater.from(readActivity);  
            moreDialogView = mInflater.inflate(R.layout.layout_read_menu_dialog, null);
            View mLine3View = moreDialogView.findViewById(R.id.view_line3);
            TextView bookDetail = (TextView)moreDialogView.findViewById(R.id.tv_book_detail);
            TextView mTvBookTag = (TextView)moreDialogView.findViewById(R.id.tv_book_tag);
            bookDetail.setOnClickListener(this);
            mTvBookTag.setOnClickListener(this);
            moreDialogView.setBackgroundResource(GlobalVar.skinSetting == 1
               ? R.drawable.bg_nightblue_conner5 : R.drawable.bg_white_conner5);
            mLine3View.setBackgroundResource(GlobalVar.skinSetting == 1
               ? R.color.read_menu_bg_night_pressed : R.color.gray_divider);
            bookDetail.setBackgroundResource(GlobalVar.skinSetting == 1
               ? R.drawable.selector_bg_nightblue_noconner : R.drawable.selector_bg_white_nocorner);
            mTvBookTag.setBackgroundResource(GlobalVar.skinSetting == 1
               ? R.drawable.selector_bg_nightblue_noconner : R.drawable.selector_bg_white_nocorner);
            ReadController controller = readActivity.getReadController();
            if (controller == null) {
               return;
            }
            // In read mode 7 the book-detail entry is dimmed to the translucent accent and made
            // unclickable.
            if (controller.getReadMode() == 7) {
               bookDetail.setTextColor(0x56E63164);
               bookDetail.setClickable(false);
            }
         }
         if (morePopup == null) {
            morePopup = new PopupWindow(this);
            morePopup.setWidth(morePopupWidth);
            morePopup.setHeight(LayoutParams.WRAP_CONTENT);
            morePopup.setContentView(moreDialogView);
            morePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            morePopup.setOutsideTouchable(false);
            morePopup.setFocusable(true);
         }
         // The setting panel is closed before the popup opens. The drop-down is then shifted left
         // by morePopupOffsetY pixels and 20 pixels down from the more button.
         switchPanel(false);
         morePopup.showAsDropDown(moreButton, -morePopupOffsetY, 20);
      } else if (v.getId() == R.id.tv_book_detail) {
         if (morePopup != null) {
            morePopup.dismiss();
         }
         ReadController controller = readActivity.getReadController();
         Intent intent = null;
         // Only a ReadPageLoader controller leads to a detail page, whose URL is
         // WebUrls.introduceUrl followed by the book id; exceptions while filling the intent are
         // printed.
         if (controller != null && controller instanceof ReadPageLoader) {
            try {
               intent = new Intent(readActivity, DetailActivity.class);
               intent.putExtra("url", WebUrls.introduceUrl
                  + "bookid=" + controller.getBookIdStr());
               intent.putExtra("title", controller.getDisplayName());
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
         if (intent != null) {
            readActivity.startActivity(intent);
         }

      } else if (v.getId() == R.id.tv_book_tag) {
         if (morePopup != null) {
            morePopup.dismiss();
         }
         ReadController layoutSource = readActivity.getReadController();
         // A controller that is not ready leaves the menu open after the popup closes; with no
         // controller the menu is still hidden.
         if (layoutSource != null && !layoutSource.isReady()) {
            return;
         }
         readActivity.hideMenu();
         // A bookmark is posted only in read mode 7 with a live page view.
         if (layoutSource != null && layoutSource.getReadMode() == 7 && PageReadView.getInstance() != null) {
            // the place shown, saved as the reader saves it on leaving, is kept as a bookmark
            PageReadView.getInstance().savePosition();
            BookRecord place = BookManager.getInstance().findBookById(layoutSource.getBookId());
            ReaderControl.getInstance().postBookmark(place.id, place.chapterId, place.charIndex,
               place.readText, place.progress, place.segmentId);
         }
      } else if (v.getId() == R.id.ll_font_picker) {
         // Swaps the setting panel for the font list; switchPanel(false) hides the font list
         // again.
         settingPanelLayout.setVisibility(View.GONE);
         fontPanelLayout.setVisibility(View.VISIBLE);
      } else if (v.getId() == R.id.tv_font_panel_close) {
         // Goes through the overridden setVisibility, which starts the exit animation.
         setVisibility(View.GONE);
      }
   }

   /**
    * Click handler bound to one font entry by refreshFontItems. Type 0 is the inserted system
    * default and resets the typeface. Other entries need mounted external storage and a non-empty
    * TypefaceManager font list before setFont is called. The rows are restyled afterwards in every
    * case.
    */
   private class FontClickListener implements OnClickListener {

      public ListBean font;

      FontClickListener(ListBean font) {
         this.font = font;
      }

      @Override
      public void onClick(View v) {
         if (font.getType() == 0) {
            TypefaceManager.getInstance().setFont(null, null);
         } else if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (TypefaceManager.getInstance().getFontList() != null && TypefaceManager.getInstance().getFontList().size() > 0) {
               Logger.log("typeFace load type face here=>");
               TypefaceManager.getInstance().setFont(font,null);
            } else {
               Logger.log("typeFace load type face here1=>");
            }
         } else {
            Toast.makeText(getContext(), getResources().getString(R.string.readmenuviewex_6), Toast.LENGTH_SHORT).show();
         }
         refreshFontItems();
      }

   }

   /**
    * The exit animation starts only on a change into GONE from another state; setting GONE again,
    * or any other visibility, goes straight to the superclass.
    */
   @Override
   public void setVisibility(int visibility) {
      if(visibility == View.GONE && getVisibility() != View.GONE){
         AnimationUtil.animateOut(this);
      }
      super.setVisibility(visibility);
   }

   /**
    * Loads the next or previous chapter through a chapter URL, returning without action when there
    * is no PageReadView or no current segment. The index comes from the current segment's end
    * offset: an end offset of 5 becomes 6 for next and 4 for previous, and previous at 0 stays 0.
    */
   private void jumpChapter(boolean isNext) {
      PageReadView pageReadView = PageReadView.getInstance();
      if(pageReadView == null) {
         return;
      }
      Log.e("Ad_SDK", "toChapter...");
      ReadController readController = readActivity.getReadController();
      readController.getBookType();
      int bookId = Integer.parseInt(readController.getBookIdStr());
      if(pageReadView.getCurSegment() == null){
         return;
      }
      int currentCapterIndex =pageReadView.getCurSegment().getEndOffset();
      String bookTitle = readController.getDisplayName();
      int toUrlType = 3;
      if(isNext){
         currentCapterIndex++;
      }else if(currentCapterIndex > 0){
         currentCapterIndex--;
      }
      // A book with no record is added first, so the URL always carries a local record id.
      BookRecord record = BookManager.getInstance().findBook(bookId);
      long curBookID ;
      if(record != null){
         curBookID = record.id;
      } else {
         curBookID = BookManager.getInstance().addBook(bookId, bookTitle, GlobalVar.removeCurBookCoverImgSrc(), 8);
      }
      
      String url4Read = BookReadActivity.buildChapterUrl(4009, bookId, curBookID, bookTitle, currentCapterIndex, 0, toUrlType);
      Logger.log("next chaper==>" + url4Read);
      readActivity.loadUrl(url4Read);
   }

   //字体面板
   private List<ListBean> fontList = new ArrayList<ListBean>();
   /**
    * Parallel to fontList: holder i styles the row for fontList.get(i).
    */
   private List<FontItemHolder> fontItemHolders = new ArrayList<FontItemHolder>();
   /**
    * Popup holding the book-detail and bookmark entries; created once and reused until
    * resetReadState drops it.
    */
   private PopupWindow morePopup;
   private TextView selectedFontText;
   private TextView fontPanelCloseButton;
   private LinearLayout fontPanelLayout;

   /**
    * Views of one font row plus the row's position in fontList.
    */
   private class FontItemHolder {
      View itemView;
      TextView fontNameText;
      TextView selectHint;
      ImageView selectedIcon;
      TextView downloadText;
      View divider;

      public int index;

      FontItemHolder(View itemView) {
         this.itemView = itemView;
         fontNameText = (TextView) itemView.findViewById(R.id.tv_font_face_type);
         selectHint = (TextView) itemView.findViewById(R.id.tv_font_to_select);
         selectedIcon = (ImageView) itemView.findViewById(R.id.iv_font_selected);
         downloadText = (TextView) itemView.findViewById(R.id.tv_font_download);
         divider = itemView.findViewById(R.id.font_panel_view_divider);
         // Tapping the row itself only stores the entry's type under the "font" preference key
         // select_type and restyles the rows. The hint and download buttons are what call setFont
         // through FontClickListener.
         itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
               int type = fontList.get(FontItemHolder.this.index).getType();
               PreferenceUtils.setIntPref(BurnApp.getInstance(), "font", "select_type", type);
               refreshFontItems();
            }
         });
      }
   }

   /**
    * Builds the thumbnails only while themeContainer is empty, so repeated calls add nothing. For
    * each day theme it caches the normal and selected drawables and adds an ImageView tagged with
    * the theme. The theme whose styleMode equals ReaderConfig.turnMode gets the selected drawable
    * and the mark image.
    */
   protected void buildThemeThumbnails() {
      if (themeContainer.getChildCount() == 0) {
         ArrayList<ReaderTheme> themes = ThemeManager.getInstance((Activity)getContext()).dayThemes;
         leftThemeDrawables = new Drawable[themes.size()];
         selectedThemeDrawables = new Drawable[themes.size()];
         for (int i = 0; i < themes.size(); i ++) {
            ReaderTheme atom = themes.get(i);
            Drawable draw = createThemeDrawable(atom.backgroundColor, false);
            leftThemeDrawables[i] = draw;
            draw = createThemeDrawable(atom.backgroundColor, true);
            selectedThemeDrawables[i] = draw;
            
            ImageView view = new ImageView(getContext());
            view.setTag(atom);
            view.setOnClickListener(themeClickListener);
            draw = ReaderConfig.turnMode == atom.styleMode ? selectedThemeDrawables[i]
               : leftThemeDrawables[i];
            view.setBackgroundDrawable(draw);
            
            
            int size = getResources().getDimensionPixelSize(R.dimen.theme_thumbnail_width);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            // The first thumbnail gets the _12 left margin and the rest _21, and the last also
            // gets a _12 right margin, so the row ends with the spacing it starts with.
            if (i == 0) {
               params.leftMargin = getResources().getDimensionPixelSize(R.dimen.theme_thumbnail_leftmargin_12);
            } else {
               params.leftMargin = getResources().getDimensionPixelSize(R.dimen.theme_thumbnail_leftmargin_21);
            }
            if (i == themes.size() - 1) {
               params.rightMargin = getResources().getDimensionPixelSize(R.dimen.theme_thumbnail_leftmargin_12);
            }
            
            if (ReaderConfig.turnMode == atom.styleMode) {
               view.setImageResource(R.drawable.mb_theme_mark);
            }
            
            themeContainer.addView(view, params);
         }
      }
   }

   /**
    * Shows the speed without its sign between two label strings and marks the active controls. All
    * position buttons are cleared first; the direction label and the matching position are marked
    * only while AutoReadController reports forward, so in reverse none is marked.
    */
   private void updateAutoReadButtons() {
      int speed = AutoReadController.getInstance().getSpeed();

      String time = readActivity.getResources().getString(R.string.auto_read_1) + Math.abs(speed) + 
         readActivity.getResources().getString(R.string.protocolview_4);
      SpannableString spannableString = new SpannableString(time);
      autoReadTimeText.setText(spannableString);
      autoReadTopButton.setSelected(false);
      autoReadLeftButton.setSelected(false);
      autoReadRightButton.setSelected(false);
      autoReadBottomButton.setSelected(false);
      if (AutoReadController.getInstance().isForward()) {
         autoReadStatusText.setSelected(true);
         AutoReadBar.Gravity gravity = AutoReadController.getInstance().getGravity();
         if (gravity == AutoReadBar.Gravity.top_center) {
            autoReadTopButton.setSelected(true);
         } else if (gravity == AutoReadBar.Gravity.bottom_center) {
            autoReadBottomButton.setSelected(true);
         } else if (gravity == AutoReadBar.Gravity.center_left) {
            autoReadLeftButton.setSelected(true);
         } else if (gravity == AutoReadBar.Gravity.center_right) {
            autoReadRightButton.setSelected(true);
         }
      } else {
         autoReadStatusText.setSelected(false);
      }

   }

   /**
    * Flips between night (1) and day (2); any other current value also becomes night. It then
    * saves the night-mode preference and broadcasts the change locally. Both the seek bar and the
    * window brightness are set from the new mode's stored level, skinid is saved, and the themed
    * parts are rebuilt.
    */
   protected void toggleSkin() {
      if (GlobalVar.skinSetting == 1) {
         GlobalVar.skinSetting = 2;
      } else {
         GlobalVar.skinSetting = 1;
      }
      if (GlobalVar.skinSetting == 1) {
            PreferenceUtils.setNightMode(getContext(), true);
   
      } else {
            PreferenceUtils.setNightMode(getContext(), false);
   
      }
      LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("jb.activity.mbook.action_NIGHT_MODE_CHANGED"));
      applyBrightness();
      applySystemBrightness();
      LocalSettings.getInstance().putInt("skinid", GlobalVar.skinSetting);
      resetReadState();
   }
   
   /**
    * Drops the popup and its view so the next open rebuilds them in the current skin, recolors the
    * menu, and points the controller's read callback at MeasureTool's page loader.
    */
   protected void resetReadState() {
      ReadController readController = readActivity.getReadController();
      moreDialogView = null;
      morePopup = null;
      applyNightTheme();
      if(readController != null){
         readController.setReadCallback(MeasureTool.getInstance().getPageLoader());
      }
   }

   /**
    * Applies a tapped day theme by storing its styleMode in ReaderConfig.turnMode. In night skin
    * it toggles back to day, which also runs resetReadState; in day skin it only resets. The
    * tapped thumbnail then gets the selected drawable and mark, and the others their normal
    * drawable. The switch has only a default branch, so every mode takes this path.
    */
   protected View.OnClickListener themeClickListener = new View.OnClickListener() {

      @Override
      public void onClick(View v) {
         ReaderTheme atom = (ReaderTheme)v.getTag();
         ReaderConfig.turnMode = atom.styleMode;
         switch (ReaderConfig.turnMode) {
            default:
               if(GlobalVar.skinSetting == 1){
                  toggleSkin();
               } else {
                  resetReadState();
               }
               for (int i = 0; i < themeContainer.getChildCount(); i ++) {
                  ImageView childView = (ImageView)themeContainer.getChildAt(i);
                  if (childView == v) {
                     childView.setBackgroundDrawable(selectedThemeDrawables[i]);
                     childView.setImageResource(R.drawable.mb_theme_mark);
                  } else {
                     childView.setBackgroundDrawable(leftThemeDrawables[i]);
                     childView.setImageBitmap(null);
                  }
               }
               break;
         }
      }
   };

   /**
    * Compares the active typeface with Typeface.DEFAULT by reference. The default-font label is
    * drawn in opaque accent when they match and the other label in the translucent one, and the
    * reverse otherwise.
    */
   protected void updateFontColors() {
      TypefaceManager.getInstance().setListener(this);
      boolean isDefaultFont = Typeface.DEFAULT == TypefaceManager.getInstance().getCurrentTypeface(); 
      if (defaultFontText != null) {
         int textColor1 = isDefaultFont ? 
            0xFFE63164 : 0x56E63164;
         defaultFontText.setTextColor(textColor1);
      }
      
      if (xinheiFontText != null) {
         int textColor2 = !isDefaultFont ? 
            0xFFE63164 : 0x56E63164;
         xinheiFontText.setTextColor(textColor2);
      }
   }
   
   /**
    * Steps the global web font size by 2 within DensityUtil's min and max, and a step past either
    * bound does nothing. From 18, plus gives 20, which is shown, applied through GlobalVar, stored
    * under FontSize and followed by a page relayout. Touch then stays blocked until enableTouch.
    */
   protected void setFontSize(boolean isIncr) {
      int fontSize = GlobalVar.webFontSize;
      if (isIncr) {
         fontSize += 2;
         if (fontSize > DensityUtil.maxWebFontSize) {
            return;
         }
      } else {
         fontSize -= 2;
         if (fontSize < DensityUtil.minWebFontSize) {
            return;
         }
      }
      fontSizeText.setText(String.valueOf(fontSize));
      GlobalVar.setWebTextSize(fontSize);
      LocalSettings.getInstance().putInt("FontSize", fontSize);
      notifyPageLayout(readActivity);
      touchEnabled = false;
   }
   
   /**
    * Asks the current page view to lay out again later; does nothing without a controller or page
    * view. Being static, it needs only the activity.
    */
   public static void notifyPageLayout(BookReadActivity readActivity) {
      ReadController readController = readActivity.getReadController();
      if (readController !=null) {
         PageReadView view = readController.getCurrentPageView();
         if (view != null) {
            Logger.log("notifyAllReadingPageLayout");
            view.relayoutLater();
         }
      }
   }
   
   @Override
   public boolean dispatchTouchEvent(MotionEvent ev) {
      // Every touch is swallowed and reported as handled while touch is disabled or ReaderControl
      // still has pending messages.
      if (touchEnabled && !ReaderControl.getInstance().hasPendingMessages()) {
         return super.dispatchTouchEvent(ev);
      }
      return true;
   }
   
   public void enableTouch() {
      if (!touchEnabled) {
         touchEnabled = true;
      }
   }
   
   /**
    * Cancelling the pending hide first keeps the tip up for a full second after the latest value,
    * for example while the bar is being dragged.
    */
   protected void showProgressTip(String tip) {
      progressTip.setText(tip);
      progressTip.setVisibility(View.VISIBLE);
      progressTip.removeCallbacks(hideTipRunnable);
      progressTip.postDelayed(hideTipRunnable, 1000);
   }
   
   /**
    * Shows the font-size row and the recommend icon and leaves the auto-read controls. That also
    * makes the menu bar and progress area visible, so switchPanel(true) hides them again right
    * after.
    */
   protected void showSettingPanel() {
      this.fontSizeLayout.setVisibility(View.VISIBLE);

      switchAutoReadLayout(false);
      this.recommendIcon.setVisibility(View.VISIBLE);
   }
   
   protected void resetMenuLayout() {
      switchAutoReadLayout(false);
   }
   
   protected void setReadProgressVisible(boolean isVisible) {
      View view = readProgressLayout;
      // Acts only when the current and requested states differ. Hiding uses INVISIBLE, so the
      // layout keeps its space, and a GONE layout counts as hidden and stays GONE when false is
      // requested.
      if ((view.getVisibility() == View.VISIBLE) ^ isVisible) {
         if (isVisible) {
            view.setVisibility(View.VISIBLE);
         } else {
            view.setVisibility(View.INVISIBLE);
         }
      }
   }
   
   /**
    * true puts the setting panel in place of the menu bar and progress area and builds the theme
    * thumbnails on first use. false always closes the font list, and brings back the menu bar and
    * progress area only if the setting panel was open.
    */
   protected void switchPanel(boolean isShow) {
      if (isShow) {
         showSettingPanel();
         resetMenuLayout();
         setReadProgressVisible(false);
         switchAutoReadLayout(false);
         menuBar.setVisibility(View.GONE);
         progressLayout.setVisibility(View.GONE);
         settingPanelLayout.setVisibility(View.VISIBLE);
         buildThemeThumbnails();
      } else {
         fontPanelLayout.setVisibility(GONE);
         if (settingPanelLayout.getVisibility() == View.VISIBLE) {
            menuBar.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.VISIBLE);
            settingPanelLayout.setVisibility(View.GONE);
         }
      }
   }
   
   /**
    * Swaps between the auto-read controls and the normal bottom bar, then refreshes the auto-read
    * buttons either way. The show branch calls switchPanel(false), which never calls back into
    * this method, so the two cannot recurse into each other.
    */
   protected void switchAutoReadLayout(boolean isShow) {
      if (isShow) {
         setReadProgressVisible(false);
         switchPanel(false);
         menuBar.setVisibility(View.GONE);
         progressLayout.setVisibility(View.GONE);
         autoReaderLayout.setVisibility(View.VISIBLE);
      } else {
         autoReaderLayout.setVisibility(View.GONE);
         menuBar.setVisibility(View.VISIBLE);
         progressLayout.setVisibility(View.VISIBLE);
      }
      updateAutoReadButtons();
   }
   
   /**
    * Entry and percentage from the latest onProgress call; refreshFontItems shows the percentage
    * on that entry's row.
    */
   private int pendingFontProgress;
   private ListBean pendingFont;
   /**
    * Each TypefaceManager callback posts its work to mHandler, so toasts and widget changes run on
    * the handler's thread whichever thread reports.
    */
   @Override
   public void onLoadStart() {
      mHandler.post(new Runnable() {
         @Override
         public void run() {
            Toast.makeText(getContext(), getResources().getString(R.string.readmenuviewex_7), Toast.LENGTH_SHORT).show();
         }
      });
   }

   @Override
   public void onProgress(final ListBean font, final int progress) {
      mHandler.post(new Runnable() {
         @Override
         public void run() {
            pendingFont = font;
            pendingFontProgress = progress;
            refreshFontItems();
         }
      });
   }

   @Override
   public void onError(Exception e, final int errorType) {
      // Error types 1, 2, 4 and 5 each have their own message; any other type gets the generic
      // one.
      mHandler.post(new Runnable() {
         @Override
         public void run() {
            if(errorType == 1){
               Toast.makeText(getContext(), getResources().getString(R.string.readmenuviewex_8), Toast.LENGTH_LONG).show();
            } else if(errorType == 2) {
               Toast.makeText(getContext(), getResources().getString(R.string.readmenuviewex_9), Toast.LENGTH_LONG).show();
            } else if(errorType == 4) {
               Toast.makeText(getContext(), getResources().getString(R.string.readmenuviewex_10), Toast.LENGTH_LONG).show();
            }  else if(errorType == 5) {
                Toast.makeText(getContext(), getResources().getString(R.string.readmenuviewex_11), Toast.LENGTH_LONG).show();
             } else {
               Toast.makeText(getContext(), getResources().getString(R.string.readmenuviewex_12), Toast.LENGTH_LONG).show();
            }
         }
      });
   }

   /**
    * Marks the pending font as available and restyles the rows, then relays out the page.
    * MeasureTool receives the current typeface as its bold face and getTypefaceOrDefault as its
    * normal face.
    */
   @Override
   public void onLoadFinish() {
      mHandler.post(new Runnable() {
         @Override
         public void run() {
           if (null != pendingFont) {
              pendingFont.download = true;
           }
           refreshFontItems();
           notifyPageLayout(readActivity);
           MeasureTool.getInstance().setBoldTypeface(TypefaceManager.getInstance().getCurrentTypeface());
           MeasureTool.getInstance().setNormalTypeface(TypefaceManager.getInstance().getTypefaceOrDefault());
         }
      });
   }
   
   /**
    * Turns a 0 to 100 bar value into the controller's scale by multiplying by 100, so 37 becomes
    * 3700. Single-page mode passes it to setProgress; otherwise it becomes pageState and the pages
    * are rebuilt. The label updates whenever there is a controller, even without a page view.
    */
   protected void setReadProgress(int progress) {
      final ReadController controller = readActivity.getReadController();
      if (controller != null) {
         final PageReadView view = PageReadView.getInstance();
         progressText.setText(progress + "%");
         int percent = progress * 100;
         if (view != null) {
            if (view.isSingleMode()) {
               controller.setProgress(percent);
               controller.isInited = false;
            } else {
               controller.pageState = percent;
               controller.isInited = true;
               view.resetPages();
            }
         }
      }
   }
   
   @Override
   public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      // Only user drags act; setProgress calls from refresh, applyBrightness and the step buttons
      // report fromUser false and are ignored here.
      if (fromUser) {
         if (seekBar == lightSeekBar ) {
            if( GlobalVar.isSystemLight) {
               toggleSystemLight();
            }
            setLightProgress(progress);
         } else if (seekBar == readProgressSeek) {
            setReadProgress(progress);
            // Touch stays blocked after a progress drag until enableTouch.
            touchEnabled = false;
         } 
      }
   }
   
   /**
    * Flips and saves whether the system controls brightness. -1.0f is passed while it does;
    * otherwise the stored level for the current skin is applied.
    */
   protected void toggleSystemLight() {
      GlobalVar.isSystemLight = !GlobalVar.isSystemLight;
      LocalSettings.getInstance().putBoolean("isSystemLight", GlobalVar.isSystemLight);
      if (GlobalVar.isSystemLight) {
         AppUtils.setScreenBrightness(readActivity, -1.0f);
      } else {
        if(GlobalVar.skinSetting == 1){
           AppUtils.setScreenBrightness((Activity)readActivity, GlobalVar.bgLightTypeNight);
        } else {
           AppUtils.setScreenBrightness((Activity)readActivity, GlobalVar.bgLightType);
        }
      }
   }
   
   /**
    * A value below 10 is remembered raw in defaultLightProgress and raised to 10 before it is
    * shown and saved; dragging to 4 shows "10%" and stores 10.
    */
   protected void setLightProgress(int progress) {
      if (progress < minLightProgress) {
         defaultLightProgress = progress;
         progress = minLightProgress;
      }
      showProgressTip(progress + "%");
      saveBrightness(progress);
   }
   
   @Override
   public void onStartTrackingTouch(SeekBar seekBar) {
      
   }

   @Override
   public void onStopTrackingTouch(SeekBar seekBar) {
      
   }

   /**
    * Makes the same brightness choice as toggleSystemLight without changing the flag.
    */
   private void applySystemBrightness() {
      if (GlobalVar.isSystemLight) {
         AppUtils.setScreenBrightness(readActivity, -1.0f);
      } else {
        if(GlobalVar.skinSetting == 1){
           AppUtils.setScreenBrightness((Activity)readActivity, GlobalVar.bgLightTypeNight);
        } else {
           AppUtils.setScreenBrightness((Activity)readActivity, GlobalVar.bgLightType);
        }
      }
   }

   /**
    * Stores the level in the global field and LocalSettings key of the current skin and applies it
    * to the window.
    */
   private void saveBrightness(int brightness) {
      if (GlobalVar.skinSetting == 1) {
         GlobalVar.bgLightTypeNight = brightness;
         AppUtils.setScreenBrightness((Activity)readActivity, GlobalVar.bgLightTypeNight);
         LocalSettings.getInstance().putInt("BGLightNight_new", GlobalVar.bgLightTypeNight);
      } else {
         GlobalVar.bgLightType = brightness;
         LocalSettings.getInstance().putInt("BGLight_new", GlobalVar.bgLightType);
         AppUtils.setScreenBrightness((Activity)readActivity, GlobalVar.bgLightType);
      }
   }

   /**
    * Converts a page fraction to a whole percent, raising negatives to 0 and truncating; 0.456
    * gives 45 and -0.1 gives 0.
    */
   protected int toPercent(float PageMode96Text) {
      if (PageMode96Text < 0f) {
         PageMode96Text = 0f;
      }
      return (int)(PageMode96Text * 100);
   }
}
