/*
 * Builds one page of laid-out reading text and paints it onto a pooled bitmap surface. A layout
 * pass feeds TextLine items into addLine until vertical space runs out, and the page records the
 * source text offsets it covers. resumePage acquires a surface and calls draw, which paints the
 * background, header, each line by its run kind, bookmark highlight, lock overlay, remarks and
 * cover. Images that are not on disk are requested asynchronously with this page as listener.
 * onImageLoaded repaints only the affected item while a surface is held, and release returns the
 * surface to the pool and ends those repaints.
 */
package com.jb.f.layout;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.obvino.GlobalVar;
import com.obvino.notes.Notes;
import com.obvino.protocol.data.NoteInfo;
import com.obvino.util.CoverKeyUtil;
import com.obvino.util.ImageLoader;
import com.jb.book.config.ReaderConfig;
import com.jb.text.reader.Book;
import com.jb.text.reader.model.Bookmark;
import com.jb.text.reader.model.Section;
import com.jb.text.reader.model.Segment;
import com.jb.book.render.ReaderControl;
import com.jb.book.theme.ReaderTheme;
import com.jb.page.BitmapCanvas;
import com.jb.page.BitmapPool;
import com.jb.page.DrawUtils;
import com.jb.page.MeasureTool;
import com.jb.page.RemarkSelector;
import com.jb.reader.view.PageReadView;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.UserModel;
import jb.activity.mbook.utils.log.Logger;

/**
 * Acts as the ImageLoader listener for its own image requests; isCancelled reports true once the
 * surface has been released, which lets pending loads be dropped.
 */
public class TextPage implements ImageLoader.ImageLoadListener {
  public int index;
  
  /**
   * The block whose position start and end offsets are used as the keys when notes are loaded.
   */
  public TextBlock source;
  /**
   * -1 means the underline thickness has not yet been read from resources; getLineHeight fills it
   * on first use.
   */
  private int lineHeight = -1;
  /**
   * The content-space top of the first line added, subtracted by toScreenY so the page's first
   * line starts just below the header.
   */
  private float offset = 0;
  /**
   * Set once any accepted line's run has trailing text; clear does not reset it.
   */
  private boolean containsImage = false;
  private List<NoteInfo> notes = null;
  /**
   * startOffset, endOffset and anchorIndex stay -1 until a line whose run has a top offset is
   * added; containsOffset returns false while startOffset is -1.
   */
  private int startOffset = -1;
  private int endOffset = -1;
  private int anchorIndex = -1;
  private Drawable labelIcon = null;
  private Drawable clickableBg = null;
  /**
   * -1 marks the padding as not yet loaded; getImagePadding treats any negative value as unset.
   */
  private int imagePadding = -1;
  
  protected List<TextLine> items = new ArrayList<TextLine>();
  /**
   * The largest line bottom accepted so far, measured from offset, so it grows as lines are added.
   */
  protected float contentBottom = 0.0f;
  /**
   * contentBottom minus the last extending line's descent (or its full height for kind 10);
   * getExtent returns it when useFixedExtent is set.
   */
  protected float bottomGap = 0.0f;

  /**
   * The pooled bitmap this page paints into; null means the page is not currently rendered.
   */
  private BitmapCanvas surface = null;
  protected boolean selected = false;
  protected boolean highlighted = false;
  protected boolean useFixedExtent = false;
  /**
   * Running total of endIndex - startIndex over the accepted lines.
   */
  protected int charCount = 0;
  private boolean visible = true;
  
  /**
   * Space taken off the usable height when deciding whether a line fits and when reporting the
   * extent.
   */
  public float margin = MeasureTool.getInstance().getTextPadding();
  /**
   * firstY and lastY hold progress values cached by computeFirstY and computeLastY, with -1
   * meaning not computed; isInSelection compares bookmark positions against them in async mode.
   */
  protected float firstY = -1;
  protected float lastY = -1;
  
  public TextPage(TextBlock source) {
    this.source = source;
  }
  
  public List<NoteInfo> getNotes() {
    return notes;
  }
  
  public boolean getContainsImage() {
    return containsImage;
  }
  
  public void setIndex(int num) {
    this.index = num;
  }
  
  public TextBlock getSource() {
    return source;
  }
  
  public float getOffset() {
    return offset;
  }
  
  /**
   * Returns true when the line was accepted. The bottom is computed relative to offset; for
   * example, offset 100, top 400, height 30 and descent 6 give 336. A line that does not extend
   * contentBottom is accepted. A line whose height would push contentBottom to usableHeight -
   * margin is refused, unless it is a kind 4 or kind 7 line on an empty page, so an oversized
   * image or group still gets a page. Any other line is accepted.
   */
  public boolean addLine(TextLine item) {
    MeasureTool measureTool = MeasureTool.getInstance();
    boolean success = false;
    // The first line fixes the page's vertical origin, so its own newBottom becomes simply height
    // + descent.
    if (items.size() == 0) {
      offset = item.top;
    }
    
    TextRun run = item.owner;
    byte kind = run.getKind();
    float newBottom = item.top - offset + item.height + item.descent;
    
    if (newBottom <= contentBottom) {
      items.add(item);
      charCount += item.endIndex - item.startIndex;
      success = true;
    } else if (contentBottom + item.height >= measureTool.getUsableHeight() - margin) { // 是否添加新的行
      if (kind == 4 && items.size() == 0) {
        items.add(item);
        charCount += item.endIndex - item.startIndex;
        success = true;
      } else if (kind == 7 && items.size() == 0) {
        items.add(item);
        charCount += item.endIndex - item.startIndex;
        success = true;
      }
    } else {
      items.add(item);
      charCount += item.endIndex - item.startIndex;
      success = true;
    }
    
    // Only a line that reaches lower than every earlier one moves contentBottom and recomputes
    // bottomGap.
    if (success && newBottom > contentBottom) {
      contentBottom = newBottom;
      // Example: contentBottom 336 with descent 6 gives bottomGap 330. A kind 10 line of height 30
      // gives 306 instead.
      float extra = item.descent;
      if (kind == 10) {
        extra = item.height;
      }
      bottomGap = contentBottom - extra;
    }
    
    if (success) {
      if (run.hasTrailingText()) {
        containsImage = true;
      }
      
      // A top offset of -1 means the run has no mapped source position, so it contributes nothing
      // to startOffset or endOffset.
      int itemTop = run.getTopOffset();
      int sourceTop = run.getTextStart();
      if (itemTop != -1) {
        if (startOffset == -1) {
          // Converts the line's index within the run text into an absolute offset. For example,
          // itemTop 1000, sourceTop 20 and startIndex 50 give 1030.
          startOffset = itemTop + item.startIndex - sourceTop;
          endOffset = run.getBottomOffset();
          // Remembers which item produced startOffset; getPositionInfo reads its position from
          // that line.
          anchorIndex = items.size() - 1;
        } else {
          // For a kind 7 group the run's own bottom offset is used, while other runs extend
          // endOffset to this line's end index, converted the same way as startOffset.
          if (kind == 7) {
            endOffset = run.getBottomOffset();
          } else {
            endOffset = itemTop + item.endIndex - sourceTop;
          }
        }
      }
    }
    return success;
  }
  
  /**
   * Paints the full page in layering order: background, header, lines, lock overlay, remarks, then
   * cover. Later layers draw over earlier ones.
   */
  public void draw(Canvas canvas, Paint paint) {
    // Passing no canvas only refreshes the notes list before remarks are drawn later in this
    // method.
    loadNotes(null, null);
    // In async mode, bookmark matching uses the progress values of the first and last lines. Both
    // are computed once and then reused from the cache.
    if (ReaderControl.asyncMode && items.size() > 0) {
      firstY = computeFirstY(items.get(0));
      lastY = computeLastY(items.get(items.size() - 1));
    }
    
    DrawUtils.drawBackground(canvas, paint);
    
    MeasureTool measureTool = MeasureTool.getInstance();
    if (measureTool.isEnabled()) {
      paint.setTextSize(measureTool.getLineSpacing());
      paint.setColor(measureTool.getPageLoader().headerColor);
      drawFirstLine(canvas, paint);
      drawHeader(canvas, paint, measureTool);
    }
    
    // Reset before the line loop. Once one line matches a bookmark, the remaining lines are drawn
    // without further checks.
    highlighted = false;
    Section section = ReaderControl.getInstance().getCache();
    // Bookmark checks are skipped entirely when there is no cached section or it has no items.
    boolean validSection = section != null && section.items != null && section.items.size() > 0;
    
    for (int i = 0; i < items.size(); i ++) {
      TextLine item = items.get(i);
      drawItem(canvas, item, paint);
      if (validSection && !highlighted) {
        highlighted = isInSelection(section, item, items.get(0), items.get(items.size() - 1));
      }
    }
    
    // 绘制锁定页面
    drawLockOverlay(canvas);
    
    if (MeasureTool.getInstance().isEnabled()) {
      RemarkSelector.getInstance().drawRemarks(canvas, this, 0.0f, 0.0f);
    }
    drawCover(canvas, paint, highlighted);
  }
  
  /**
   * Covers the page with a lock bitmap when the user is not a VIP (isVipUser other than 1) and the
   * first line's segment position kind is 1. In that case it asks the view to redraw; otherwise it
   * clears that request. Night skin takes the night bitmap. Otherwise turnMode 1 to 8 picks a day
   * bitmap, and any other mode keeps lockViewDay1. A missing bitmap leaves the page undrawn.
   */
  public void drawLockOverlay(Canvas canvas){
    if (PageReadView.getInstance() == null) return;
    
    if (UserModel.isVipUser == 1) return;
    
    int m_currBookVipFree = 0; 
    // An empty page keeps the value 0, so it takes the unlocked branch.
    if (getItems().size() > 0) {
      TextRun run = getItems().get(0).owner;
      m_currBookVipFree =  run.getContext().position.kind;
    }
    Logger.log("m_currBookVipFree:" + m_currBookVipFree);
    if (m_currBookVipFree == 1) {
      // 绘制遮罩
      PageReadView.getInstance().needsRedraw = true;
      Logger.log("drawLockPage;;;;;;;;;;;;;;;;;;;;;;;;;");
      
      Bitmap bm = PageReadView.getInstance().lockViewDay1;
      
      if (GlobalVar.skinSetting == 1){
        bm = PageReadView.getInstance().lockViewNight;
      }else {
        switch (ReaderConfig.turnMode){
          case 1:
            bm = PageReadView.getInstance().lockViewDay1;
            break;
          case 2:
            bm = PageReadView.getInstance().lockViewDay2;
            break;
          case 3:
            bm = PageReadView.getInstance().lockViewDay3;
            break;
          case 4:
            bm = PageReadView.getInstance().lockViewDay4;
            break;
          case 5:
            bm = PageReadView.getInstance().lockViewDay5;
            break;
          case 6:
            bm = PageReadView.getInstance().lockViewDay6; 
            break;
          case 7:
            bm = PageReadView.getInstance().lockViewDay7;
            break;
          case 8:
            bm = PageReadView.getInstance().lockViewDay8;
            break;
        }
      }
      
      if (bm == null){
        return;
      }
      
      canvas.drawBitmap(bm, 0, 0, null);
    }else {
      PageReadView.getInstance().needsRedraw = false;
    }
  }
  
  /**
   * Reloads notes and redraws remarks onto the existing surface; it does nothing if the page is
   * not rendered.
   */
  public void refresh() {
    if (surface == null) {
      return;
    }
    
    Canvas canvas = surface.getCanvas();
    Paint paint = surface.getPaint();
    loadNotes(canvas, paint);
  }
  
  private void loadNotes(Canvas canvas, Paint paint) {
    // Notes are looked up with the block's start offset as a string key and its end offset.
    notes = Notes.load(String.valueOf(source.position.getStartOffset()), source.position.getEndOffset());
    for (NoteInfo note : notes) {
    }
    // Remarks are drawn only when a canvas is supplied, so the call from draw only reloads data.
    if (canvas != null && MeasureTool.getInstance().isEnabled()) {
      RemarkSelector.getInstance().drawRemarks(canvas, this, 0.0f, 0.0f);
    }
  }
  
  /**
   * Returns true when any bookmark in the section lands on this page. In async mode with chapter
   * state 2, every mark is tested against [firstY, lastY). In state 3 only marks with chapterId
   * and segmentId both -1 use that range. Any other mark must match the segment's end offset and
   * depth and fall inside the line's [startIndex, endIndex). Outside async mode, a mark must match
   * the chapter and fall in [startOffset, endOffset). For example, with 1030 to 1500, charIndex
   * 1499 matches and 1500 does not.
   */
  protected boolean isInSelection(Section section, TextLine item, TextLine start, TextLine end) {
    int count = section.items.size();

    Segment segment = item.owner.getContext().position;
    int state = ReaderControl.getInstance().getChapterState();
    int chapter = segment.getEndOffset();
    int depth = segment.getDepth();
    
    for (int i = 0; i < count; i ++) {
      Bookmark mark = section.items.get(i);
      if (ReaderControl.asyncMode) {
        boolean process = false;
        if (state == 2) {
          if (mark.charIndex >= firstY && mark.charIndex < lastY) {
            return true;
          }
          process = true;
        } else if (state == 3 && mark.chapterId == -1 && mark.segmentId == -1) {
          if (mark.charIndex >= firstY && mark.charIndex < lastY) {
            return true;
          }
          process = true;
        }
        if (!process) {
          if (chapter == mark.chapterId && depth == mark.segmentId) {
            if (mark.charIndex >= item.startIndex && mark.charIndex < item.endIndex) {
                return true;
            }
          }
        }
      } else if (chapter == mark.chapterId) {
        if (mark.charIndex >= startOffset && mark.charIndex < endOffset) {
          return true;
        }
      }
    }
    return false;
  }
  
  /**
   * Adjusts the shared paint from run flags: fake bold when the run starts with a break, skew from
   * getMinWidth when it ends with one, underline for line count 1 and strike-through for count 2.
   * It then draws the line according to its kind.
   */
  private void drawItem(Canvas canvas, TextLine item, Paint paint) {
    TextRun run = item.owner;

    boolean resetPaint = false;
    if (run.isStartsWithBreak()) {
      paint.setFlags(paint.getFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
      resetPaint = true;
    }  
    if (run.isEndsWithBreak()) {
      paint.setTextSkewX(run.getMinWidth());
      resetPaint = true;
    }
    if (run.getLineCount() == 1) {
      paint.setUnderlineText(true);
      resetPaint = true;
    } else if (run.getLineCount() == 2) {
      paint.setStrikeThruText(true);
      resetPaint = true;
    }
    
    byte kind = run.getKind();
    // Kinds 5 and 10 only draw a box and label, and only when debugBorders is on, so in normal
    // rendering they leave no mark.
    if (kind == 4) {
      drawImageItem(canvas, item, paint, null);
    } else if (kind == 5) {
      float top = toScreenY(item.top);
      drawBorder(canvas, item.left, top, item.left + item.width, top + item.getHeightWithDescent(), paint);
      drawLabel(canvas, item.left, top + item.height, "br（换行）", paint);
    } else if (kind == 10) {
      float top = toScreenY(item.top);
      drawBorder(canvas, item.left, top, item.left + item.width, top + item.getHeightWithDescent(), paint);
      drawLabel(canvas, item.left, top + item.height, "pr（换页）", paint);
    } else if (kind == 6) {
      applyTextColor(run, paint);

      // The bar is centred vertically in the line and drawn twice as thick when the run starts
      // with a break.
      float top = toScreenY(item.top) + item.height / 2.0f;
      drawUnderline(canvas, item.left, top, item.left + item.width, run.isStartsWithBreak(), paint);
    } else if (kind == 7) {
      // A group draws its own box or image first and then each child line on top, recursing
      // through drawItem, so nested groups render as well.
      TextRunGroup group = (TextRunGroup)run;
      drawElement(canvas, item, paint, group, null);
      drawChildren(canvas, paint, group);
    } else if (kind == 8) {
      drawVerticalText(canvas, (HorizontalText)run, item, paint);
    } else if (kind == 9) {
      drawIconItem(canvas, run, item, paint);
    } else {
      drawTextLine(canvas, (HorizontalText)run, item, paint);
    }
    
    // Restores the flags to kerning plus antialias, which also drops any other flags set on the
    // paint before this line.
    if (resetPaint) {
      paint.setFlags(Paint.DEV_KERN_TEXT_FLAG);
      paint.setAntiAlias(true);
      paint.setTextSkewX(0);
      paint.setUnderlineText(false);
      paint.setStrikeThruText(false);
    }
  }
  
  /**
   * Visits every line of every child run in order; each line goes back through drawItem, so kind
   * dispatch and paint reset apply to it.
   */
  private void drawChildren(Canvas canvas, Paint paint, TextRunGroup group) {
    for (TextRun subGroup : group.children) {
      for (TextLine subItem : subGroup.lines) {
        drawItem(canvas, subItem, paint);
      }
    }
  }
  
  /**
   * A line exactly the size of the screen is treated as a full-page image and drawn from the
   * origin. Any other line is placed at its converted screen position.
   */
  private void drawElement(Canvas canvas, TextLine item, Paint paint, TextRun run, Bitmap image) {
      String path = run.getLeadingText();
      int order = run.getOrder();
      MeasureTool measureTool = MeasureTool.getInstance();

      if ((item.width == measureTool.getScreenWidth()) && (item.height == measureTool.getScreenHeight())) {
        drawImageBox(canvas, path, image, order, 0, 0, item.width, item.height, paint, true);
      } else {
        float top = toScreenY(item.top);
        drawImageBox(canvas, path, image, order, item.left, top, item.left + item.width, top + item.height, paint, false);
      }
  }
  
  /**
   * With no path, it only fills the box with the run's order colour, and only if the order is
   * nonzero. Without a bitmap it tries the cover cache. If that misses, it returns and waits for
   * onImageLoaded. A full-page image is centred on black and scaled to fit while keeping its
   * aspect ratio.
   */
  private void drawImageBox(Canvas canvas, String path, Bitmap image, int order, float left, float top, float right, float bottom, Paint paint, boolean isEntirePage) {
    drawBorder(canvas, left, top, right, bottom, paint);
    
    if (path == null || path.length() == 0) {
      MeasureTool measureTool = MeasureTool.getInstance();
      ReaderTheme pageLoader = measureTool.getPageLoader();
      if (order != 0) {
          paint.setColor(pageLoader.getTextColor(order));
          canvas.drawRect(left, top, right, bottom, paint);
      }
      return;
    }
    if (image == null) {
      image = loadBookCover(path);
    }
    if (image == null) {
      return;
    }
    
    if (isEntirePage) {
      paint.setColor(Color.BLACK);
      canvas.drawRect(left, top, right, bottom, paint);
    }
    
    float width = (float)image.getWidth();
    float height = (float)image.getHeight();
    float maxWidth = right - left;
    float maxHeight = bottom - top;
    
    if (isEntirePage) {
      int shrink = 0;

      // Upscaling applies only when the image is smaller than the box in both directions. A
      // relatively wider image is fitted to the width; otherwise it is fitted to the height.
      if (height < maxHeight && width < maxWidth) {
        if ((width / height) > (maxWidth / maxHeight)) {
          shrink = 1;
        } else {
          shrink = 2;
        }
      }
      
      // Example: a 540x600 image in a 1080x1920 box has ratio 0.9 > 0.5625, so the scale is 2 and
      // the result is 1080x1200, centred 360 down. A 2000x1000 image is scaled by 0.54 to
      // 1080x540. Casting to int truncates fractional sizes.
      float scale = 1.0f;
      if (width > maxWidth || shrink == 1) {
        scale = maxWidth / width;
        width = (int)(width * scale);
        height = (int)(height * scale);
      }
      if (height > maxHeight || shrink == 2) {
        scale = maxHeight / height;
        width = (int)(width * scale);
        height = (int)(height * scale);
      }
      
      left += (maxWidth - width) / 2;
      top += (maxHeight - height) / 2;
      right = left + width;
      bottom = top + height;
    }
    drawBitmapRect(canvas, image, new RectF(left, top, right, bottom));
  }
  
  /**
   * Looks for the file under the key from CoverKeyUtil first, then under the raw identifier. If
   * both miss, it starts an async load that reports back to onImageLoaded and returns null for
   * now.
   */
  private Bitmap loadBookCover(String identifier) {
    String newId = CoverKeyUtil.getCoverKey(identifier);
    Bitmap image = ImageLoader.getInstance().loadFromFile(GlobalVar.bookCoverPath, newId);
    if (image != null) {
      // Try new key first
      return image;
    }
    image = ImageLoader.getInstance().loadFromFile(GlobalVar.bookCoverPath, identifier);
    if (image == null) {
      ImageLoader.getInstance().loadImage(GlobalVar.bookCoverPath, identifier, this, false, false);
    }
    return image;
  }
  
  /**
   * The bitmap is recycled right after it is scaled into the rectangle, so callers cannot draw it
   * again. An already recycled bitmap is skipped.
   */
  private void drawBitmapRect(Canvas canvas, Bitmap image, RectF rect) {
    if (image != null && !image.isRecycled()) {
      canvas.drawBitmap(image, null, rect, null);
      image.recycle();
    }
  }
  
  /**
   * Marked runs render their image through the open book; others use the cover cache. Without an
   * image only the debug border is drawn. A run with trailing text gets the clickable background,
   * expanded by the padding on every side, and then the image inside the original box. For
   * example, left 40.6 with padding 8 gives background left 32 and image left 40 after int
   * truncation.
   */
  private void drawImageItem(Canvas canvas, TextLine item, Paint paint, Bitmap image) {
    VerticalText vtext = (VerticalText)item.owner;
    String path = vtext.getImagePath();
    if (image == null) {
      if (vtext.isMarked()) {
        image = loadImageFor(path, vtext.context.position);
      } else {
        image = loadBookCover(path);
      }
    }
    
    float top = toScreenY(item.top);
    float left = item.left;
    float right = item.left + item.width;
    float bottom = top + item.height;
    if (image == null) {   
      drawBorder(canvas, left, top, right, bottom, paint);
    } else {
      if (vtext.hasTrailingText()) {
        Drawable drawable = getClickableBg();
        int padding = getImagePadding();
        int imageLeft = (int)(left - padding);
        int imageTop = (int)(top - padding);
        int imageRight = (int)(right + padding);
        int imageBottom = (int)(bottom + padding);
        drawable.setBounds(imageLeft, imageTop, imageRight, imageBottom);
        drawable.draw(canvas);
        left = imageLeft + padding; 
        top = imageTop + padding;
        right = imageRight - padding;
        bottom = imageBottom - padding;
      } else {
        drawBorder(canvas, left, top, right, bottom, paint);
      }
      
      drawBitmapRect(canvas, image, new RectF(left, top, right, bottom));
    }
  }
  
  /**
   * Returns null when no book is open; otherwise the segment's end offset and depth select the
   * page to render.
   */
  private Bitmap loadImageFor(String path, Segment segment) {
    Book book = ReaderControl.getInstance().getHistory().getBook();
    return (book != null) ? book.renderPage(path, -1, -1, segment.getEndOffset(), segment.getDepth()) : null;
  }
  
  /**
   * The drawable is read once from the view's resources and reused; this needs a live PageReadView
   * instance.
   */
  private Drawable getLabelIcon() {
    if (labelIcon == null) {
      Context context = PageReadView.getInstance().getContext();
      Resources res = context.getResources();
      labelIcon = res.getDrawable(R.drawable.mb_readlib_label_icon);
    }
    return labelIcon;
  }

  private Drawable getClickableBg() {
    if (clickableBg == null) {
      Resources res = PageReadView.getInstance().getResources();
      clickableBg = res.getDrawable(R.drawable.mb_readlib_img_clickable_bg);
    }
    return clickableBg;
  }

  /**
   * The pixel size is cached after the first read; the negative initial value forces that read.
   */
  private int getImagePadding() {
    if (imagePadding < 0) {
      imagePadding = PageReadView.getInstance().getResources().getDimensionPixelSize(R.dimen.readlib_img_padding);
    }
    return imagePadding;
  }
  
  private int getLineHeight() {
    if (lineHeight < 0) {
      Resources res = PageReadView.getInstance().getResources();
      lineHeight = res.getDimensionPixelSize(R.dimen.readlib_line_heith);
    }
    return lineHeight;
  }
  
  public static boolean debugBorders = false;
  public static boolean debugText = false;
  /**
   * A debug outline that draws only when the static debugBorders switch is set, so in normal
   * rendering it has no effect.
   */
  public static void drawBorder(Canvas canvas, float left, float top, 
      float right, float bottom, Paint paint) {
    if (!debugBorders) return;
    canvas.drawLine(left, top, right, top, paint);
    canvas.drawLine(left, top, left, bottom, paint);
    canvas.drawLine(right, top, right, bottom, paint);
    canvas.drawLine(left, bottom, right, bottom, paint);
  }

  private void drawLabel(Canvas canvas, float x, float baseline, String text, Paint paint) {
    if (!debugBorders) return;
    canvas.drawText(text, x, baseline, paint);
  }
  
  /**
   * Maps content coordinates to screen coordinates. For example, offset 100 and header bottom 80
   * turn y 400 into 380. toContentY applies the inverse.
   */
  public float toScreenY(float y) {
    MeasureTool measureTool = MeasureTool.getInstance();
    return y - offset + measureTool.getHeaderBottom();
  }

  public float toContentY(float y) {
    MeasureTool measureTool = MeasureTool.getInstance();
    return y + offset - measureTool.getHeaderBottom();
  }
  
  /**
   * Draws a horizontal line word by word on a baseline at top + height. The text size equals the
   * line height. Each word advances x by its width plus extraTop. A nonzero order first fills a
   * background that reaches left over the leading indent and down through the descent.
   */
  protected void drawTextLine(Canvas canvas, HorizontalText textItem, TextLine item, Paint paint) {
    float top = toScreenY(item.top);
    float bottom = top + item.height;
    float left = item.left;
    float extreme = left - item.leadingIndent;
    MeasureTool measureTool = MeasureTool.getInstance();
    int order = textItem.getOrder();
    ReaderTheme pageLoader = measureTool.getPageLoader();
    if (order != 0) {
        paint.setColor(pageLoader.getTextColor(order));
        canvas.drawRect(extreme, top-1.f, left + item.width, bottom + item.descent, paint);
    }
    
    drawBorder(canvas, extreme, top-1.f, left + item.width, bottom + item.descent, paint);
      // Fake bold is added only when the run is bold but its typeface is not. If the typeface is
      // already bold, the paint's fake-bold setting is left as it is.
      if (textItem.computeStartEnd().isBold() != true && textItem.bold == true) {
        paint.setFakeBoldText(true);
      } else if (textItem.computeStartEnd().isBold() != true) {
        paint.setFakeBoldText(false);
      }
    paint.setTypeface(textItem.computeStartEnd());
    paint.setTextSize(item.height);
    applyTextColor(textItem, paint);
    
    List<Word> marks = item.marks;

    for (int i = 0; i < marks.size(); i ++) {
      Word word = marks.get(i);
      canvas.drawText(item.owner.getText(), word.start, word.end, left, bottom, paint);
      left += word.width + item.extraTop;
    }
  }

  /**
   * The label icon is stretched to the line's content width and height, using int-truncated
   * bounds.
   */
  protected void drawIconItem(Canvas canvas, TextRun run, TextLine item, Paint paint) {
    int left = (int)(item.left);
    int top = (int)(toScreenY(item.top));
    int right = (int)(left + item.contentWidth);
    int bottom = (int)(top + item.height);
    Drawable icon = getLabelIcon();
    icon.setBounds(left, top, right, bottom);
    icon.draw(canvas);
    drawBorder(canvas, left, top, right, bottom, paint);
  }
  
  /**
   * Draws text as a column. The text size equals the line width, and each character sits one width
   * below the previous one, starting at a baseline of top + width. A nonzero order fills a
   * background that starts lineTop above the line.
   */
  protected void drawVerticalText(Canvas canvas, HorizontalText textItem, TextLine item, Paint paint) {
    float top = toScreenY(item.top);
    float bottom = top + item.width;
    float left = item.left;
    float extreme = left - item.leadingIndent;
    float realtop = top - item.lineTop;
    MeasureTool measureTool = MeasureTool.getInstance();
    int order = textItem.getOrder();
    ReaderTheme pageLoader = measureTool.getPageLoader();
    if (order != 0) {
        paint.setColor(pageLoader.getTextColor(order));
        canvas.drawRect(extreme - 1.f, realtop, left + item.width, top + item.height, paint);
    }
    drawBorder(canvas, left, realtop, left + item.width, top + item.height, paint);
    paint.setTypeface(textItem.computeStartEnd());
    paint.setTextSize(item.width);
    applyTextColor(textItem, paint);
    for (int i = item.startIndex; i < item.endIndex; i ++) {
      String text = item.owner.getText();
      canvas.drawText(text, i, i + 1, left, bottom, paint);
      bottom += item.width;
    }
  }

  /**
   * Colour precedence: the effective alignment order first, then the text colour order, then the
   * theme default.
   */
  private void applyTextColor(TextRun textItem, Paint paint) {
    MeasureTool measureTool = MeasureTool.getInstance();
    int itemOrder = textItem.getTextColorOrder();
    int lineOrder = textItem.getEffectiveAlignment();
    ReaderTheme pageLoader = measureTool.getPageLoader();
    if (lineOrder != 0) {
      paint.setColor(pageLoader.getTextColor(lineOrder));
    } else if (itemOrder != 0) {
      paint.setColor(pageLoader.getTextColor(itemOrder));
    } else {
      paint.setColor(pageLoader.defaultTextColor);
    }
  }
  
  /**
   * Thickness comes from the dimension resource, doubled when thick is set; the bar is filled with
   * the paint's current colour.
   */
  private void drawUnderline(Canvas canvas, float left, float top, float right, boolean thick, Paint paint) {
    int height = getLineHeight();
    if (thick) {
      height *= 2;
    }
    canvas.drawRect(left, top, right, top + height, paint);
  }

  @Override
  public boolean isCancelled() {
    return surface == null;
  }

  /**
   * Repaints the first line whose run path matches the identifier and is not yet flagged, then
   * stops scanning. Runs are flagged as done only when external storage is mounted; otherwise a
   * later callback with the same identifier can match and draw them again. Image runs and image
   * children of groups are matched by image path.
   */
  @Override
  public void onImageLoaded(Bitmap bitmap, String identifier) {
    if (bitmap == null || identifier == null) {
      return;
    }

    if (surface == null) {
      return;
    }

    Canvas canvas = surface.getCanvas();
    Paint paint = surface.getPaint();
    
    String sstt = Environment.getExternalStorageState();
    boolean mstt = sstt.equals(Environment.MEDIA_MOUNTED);

    for (TextLine item : items) {
      TextRun run = item.owner;
      byte kind = run.getKind();
      String path = run.getLeadingText();
      if (path != null && !run.isFlagged() && identifier.compareTo(path) == 0) {
        drawPageItem(run, canvas, paint, item, bitmap, true);
        if (mstt) {
          run.setFlagged(true);
        }
        if (kind == 7) {
          drawChildren(canvas, paint, (TextRunGroup)run);
        }
        break;
      }
      if (kind == 4) {
        VerticalText vtext = (VerticalText)item.owner;
        if (!vtext.isImageLoaded() && identifier.compareTo(vtext.getImagePath()) == 0) {
          if (surface != null) {
            drawPageItem(vtext, canvas, paint, item, bitmap, false);
            if (mstt) {
              vtext.setImageLoaded(true);
            }
          }
          break;
        }
      } else if (kind == 7) {
        TextRunGroup group = (TextRunGroup)item.owner;
        // A matching image child is drawn at its own first line. The break below exits only this
        // child loop, so the outer scan continues.
        List<TextRun> children = group.measureMaxWidth();
        for (TextRun child : children) {
          if (child.getKind() == 4) {
            VerticalText vtext = (VerticalText)child;
            if (!vtext.isImageLoaded() && identifier.compareTo(vtext.getImagePath()) == 0) {
              if (surface != null) {
                drawPageItem(vtext, canvas, paint, vtext.getLines().get(0), bitmap, false);
                if (mstt) {
                  vtext.setImageLoaded(true);
                }
              }
              break;
            }
          }
        }
      }
    }
  }
  
  /**
   * Clears the item's rectangle with the page background and redraws it with the loaded bitmap. It
   * then invalidates the view so the updated surface is shown.
   */
  private void drawPageItem(TextRun run, Canvas canvas, Paint paint, TextLine item, Bitmap bitmap, boolean full) {
    float top = toScreenY(item.top);
    float bottom = top + item.height + item.descent;

    DrawUtils.drawBackground(canvas, paint, item.left, top, item.left + item.width, bottom);
    if (full) {
      drawElement(canvas, item, paint, run, bitmap);
    } else {
      drawImageItem(canvas, item, paint, bitmap);
    }
    PageReadView.getInstance().postInvalidate();
  }
  
  /**
   * Returns the absolute offset of a reference line and a text string, or null for an empty page
   * or when no reference line can be found. If the page has an anchor, the offset comes from the
   * anchor line (or the first child line of an anchored group), and the text is the whole page's
   * mapped text. Without an anchor, a line from a neighbouring run is used together with that
   * line's own text.
   */
  public Object[] getPositionInfo() {
    if (items.size() == 0) {
      return null;
    }
    
    boolean flag = anchorIndex == -1;

    TextLine item = null;
    if (flag) {
      item = findPreviousItem(null);
    } else {
      item = items.get(anchorIndex);
      if (item.owner.getKind() == 7) {
        item = findFirstItem((TextRunGroup)item.owner);
      }
    }
    if (item == null) {
      return null;
    }

    Object[] info = new Object[2];

    TextRun run = item.owner;
    // Same conversion as startOffset in addLine: run top offset + line start - run text start.
    info[0] = run.getTopOffset() + item.startIndex - run.getTextStart();
    info[1] = flag ? item.getText() : getSelectedText();
    return info;
  }
  
  /**
   * Joins the text of every line with a mapped run and inserts a newline when the run changes (not
   * before groups). Group children contribute their own text range from the group's text, each
   * followed by a newline; image children (kind 4) are skipped.
   */
  private String getSelectedText() {
    if (items.size() == 0) {
      return "";
    }

    StringBuilder builder = new StringBuilder();
    TextRun preText = null;
    for (TextLine one : items) {
      TextRun run = one.owner;
      if (run.getTopOffset() == -1) {
        continue;
      }
      byte kind = run.getKind();
      if (preText != null && !preText.equals(run) && kind != 7) {
        builder.append("\n");
      }
      if (kind == 7) {
        List<TextRun> children = ((TextRunGroup)run).measureMaxWidth();
        for (TextRun child : children) {
          if (child.getTopOffset() == -1) {
            continue;
          }
          if (child.getKind() != 4) {
            builder.append(run.getText().substring(child.getTextStart(), child.getTextEnd()));
            builder.append("\n");
          }
        }
      } else {
        builder.append(run.getText().substring(one.startIndex, one.endIndex));
      }
      preText = run;
    }
    return builder.toString();
  }
  
  /**
   * Requires a non-empty page. It first scans forward from the run after the last line and takes
   * the first line of the first mapped run that has lines. Only if none is found does it scan
   * backward from the run before the first line and take that run's last line. Groups resolve to a
   * child line. If neither direction finds one, it returns the cursor argument unchanged.
   */
  private TextLine findPreviousItem(TextLine cursor) {
    int last = items.size() - 1;
    TextRun prevRun;

    TextRun lastRun = items.get(last).owner;
    boolean found = false;
    for (TextRun nextRun = lastRun.nextRun; nextRun != null; nextRun = nextRun.nextRun) {
      if (nextRun.getTopOffset() == -1) {
        continue;
      }
      List<TextLine> lines = nextRun.getLines();
      if (lines.size() > 0) {
        cursor = (nextRun.getKind() == 7) ?
          findFirstItem((TextRunGroup)nextRun) : lines.get(0);
        found = true;
        break;
      }
    }
    if (!found) {
      TextRun firstRun = items.get(0).owner;
      for (prevRun = firstRun.previousRun; prevRun != null; prevRun = prevRun.previousRun) {
        if (prevRun.getTopOffset() == -1) {
          continue;
        }
        List<TextLine> lines = prevRun.getLines();
        if (lines.size() > 0) {
          cursor = (prevRun.getKind() == 7) ?
            findLastItem((TextRunGroup)prevRun) : lines.get(lines.size() - 1);
          break;
        }
      }
    }

    return cursor;
  }

  /**
   * Takes the first line of the first mapped child that has lines. When there is none, it builds a
   * placeholder line owned by the group and starting at the group's text start, so the result is
   * not null.
   */
  private TextLine findFirstItem(TextRunGroup group) {
    TextLine item = null;
    List<TextRun> children = group.measureMaxWidth();
    for (TextRun subRun : children) {
      if (subRun.getTopOffset() == -1) {
        continue;
      }
      List<TextLine> subLines = subRun.getLines();
      if (subLines.size() > 0) {
        item = subLines.get(0);
        break;
      }
    }
    if (item == null) {
      item = new TextLine();
      item.owner = group;
      item.startIndex = group.getTextStart();
    }
    return item;
  }

  /**
   * Takes the last line of the first mapped child that has lines, or returns null when no child
   * qualifies.
   */
  private TextLine findLastItem(TextRunGroup group) {
    TextLine item = null;
    List<TextRun> children = group.measureMaxWidth();
    for (TextRun subRun : children) {
      if (subRun.getTopOffset() == -1) {
        continue;
      }
      List<TextLine> subLines = subRun.getLines();
      if (subLines.size() > 0) {
        item = subLines.get(subLines.size() - 1);
        break;
      }
    }
    return item;
  }
  
  /**
   * Half-open range test; a page with no mapped line contains no offset.
   */
  public boolean containsOffset(int offset) {
    if (startOffset == -1) {
      return false;
    }
    return offset >= startOffset && offset < endOffset;
  }
  
  public int getStartOffset() {
    return startOffset;
  }
  
  /**
   * True only when every owned line is a break line (kind 5 or 10), which includes an empty page.
   * A group or any other kind returns false, and lines without an owner are ignored.
   */
  public boolean isPlainText() {
    for (TextLine item : items) {
      if (item.owner == null) {
        continue;
      }
      byte kind = item.owner.getKind();
      if (kind == 7) {
        return false;
      } else if (!isBreakType(kind)) {
        return false;
      }
    }
    return true;
  }

  private boolean isBreakType(byte kind) {
    return kind == 5 ||
      kind == 10;
  }
  
  /**
   * A fixed extent reports how far the text actually reaches; otherwise it reports the full usable
   * height less the margin.
   */
  public float getExtent() {
    return useFixedExtent ? bottomGap : MeasureTool.getInstance().getUsableHeight() - margin;
  }
  
  public void setUseFixedExtent(boolean flag) {
    useFixedExtent = flag;
  }
  
  public List<TextLine> getItems() {
    return items;
  }
  
  public boolean getSelected() {
    return selected;
  }
  
  public void setSelected(boolean flag) {
    selected = flag;
  }
  
  @Override
  public String toString() {
    String ret = "Page:" + contentBottom;
    ret += "\n";

    for (int i = 0; i < items.size(); i ++) {
      TextLine item = items.get(i);
      // Lines with index 0 are indented two spaces in the dump.
      if (item.index == 0) {
        ret += "  ";
      }
      ret += item.getText();
      ret += "\n";
    }
    return ret;
  }
  
  /**
   * Resets layout state so the page can be filled again; offset is set anew by the next addLine on
   * the empty page.
   */
  public void clear() {
    contentBottom = 0.0f;
    bottomGap = 0.0f;
    startOffset = -1;
    endOffset = -1;
    anchorIndex = -1;
    charCount = 0;
    items.clear();
  }

  protected void applyDefaultPaint(Paint paint) {
    MeasureTool measureTool = MeasureTool.getInstance();
    paint.setColor(measureTool.getPageLoader().defaultTextColor);
    paint.setTextSize(measureTool.getFontSize());
    paint.setTypeface(measureTool.getBoldTypeface());
  }
  
  /**
   * Repaints only a page that already holds a surface, so released pages stay released.
   */
  public void reDraw() {
    Logger.log("ReDrawPage 1");
    if(surface!=null){
      Logger.log("ReDrawPage 2");
      resumePage();
    }
  }
  
  /**
   * Draws the cover layer straight onto the existing surface without repainting the lines
   * underneath.
   */
  public void drawHighlight() {
    if (surface != null) {
      highlighted = true;
      drawCover(surface.getCanvas(), surface.getPaint(), highlighted);
    }
  }
  
  /**
   * Acquires a pooled surface if none is held, then does a full draw with default paint. This is
   * synchronized with release so the surface cannot be returned mid-draw.
   */
  public void resumePage() {
      Logger.log("resumePage");
    synchronized (this) {
      if (surface == null) {
        surface = BitmapPool.getInstance().acquire();
      }
      applyDefaultPaint(surface.getPaint());
      draw(surface.getCanvas(), surface.getPaint());
    }
  }
  
  /**
   * The field is nulled before the bitmap goes back to the pool. From that point isCancelled is
   * true and onImageLoaded, refresh and drawHighlight do nothing.
   */
  public void release() {
    synchronized (this) {
      if (surface == null) {
        return;
      }
      final BitmapCanvas recycle = surface;
      surface = null;
      
      BitmapPool.getInstance().release(recycle);
    }
  }
  
  public void onRecycle() {
  
  }
  
  /**
   * The ad bitmap is drawn at the right offset only when the measure tool is enabled and the page
   * is selected.
   */
  protected void drawCover(Canvas canvas, Paint paint, boolean isSelect) {
    MeasureTool mtool = MeasureTool.getInstance();
    if (mtool.isEnabled() && isSelect) {
      canvas.drawBitmap(mtool.getAdBitmap(), mtool.getRightOffset(), 0, paint);
    }
  }
  
  /**
   * The time is right-aligned against the page's horizontal spacing. The battery goes to its left
   * by the time's returned width plus 12dp and two more spacings, 2dp lower. The paint is then
   * restored to the default text style.
   */
  protected void drawHeader(Canvas canvas, Paint paint, MeasureTool mtool) {
    paint.setTextSize(mtool.getLineSpacing());
    paint.setColor(mtool.getPageLoader().headerColor);
    drawFirstLine(canvas, paint);
    paint.setTextSize(mtool.getLineSpacing());
    paint.setColor(mtool.getPageLoader().headerColor);
    
    float top = paint.getTextSize() + mtool.getTopOffset();
    int h = DrawUtils.drawTime(canvas, mtool.getScreenWidth() - mtool.getPageHorizontalSpacing(), top, paint);
    DrawUtils.drawBattery(canvas, mtool.getScreenWidth() - h - (int)MeasureTool.getInstance().dpToPx(12) 
        - mtool.getPageHorizontalSpacing() - mtool.getPageHorizontalSpacing(), top + (int)MeasureTool.getInstance().dpToPx(2), paint);
    applyDefaultPaint(paint);
  }
  
  /**
   * Cached after the first call. The index is the segment's start line plus the last line's end
   * index, and progress is requested with -1 instead of a segment end offset.
   */
  private float computeLastY(TextLine item) {
    if (lastY != -1) {
      return lastY;
    }
    TextRun run = item.owner;
    Segment segment = run.getContext().position;
    int index = segment.startLine + item.endIndex;
    lastY = ReaderControl.getInstance().getProgress(-1, index);
    return lastY;
  }

  /**
   * Cached after the first call. The index is the segment's start line plus the first line's start
   * index, passed to getProgress with the segment's end offset.
   */
  private float computeFirstY(TextLine item) {
    if (firstY != -1) {
      return firstY;
    }
    TextRun run = item.owner;
    Segment segment = run.getContext().position;
    int index = segment.startLine + item.startIndex;
    firstY = ReaderControl.getInstance().getProgress(segment.getEndOffset(), index);
    return firstY;
  }
  
  public float getFirstY() {
    return firstY;
  }
  
  public void drawFirstLine(Canvas canvas, Paint paint) {
    if (items.size() > 0) {
      DrawUtils.drawRunLabel(canvas, paint, items.get(0));
    }
  }
  
  /**
   * Only valid while a surface is held, that is, after resumePage and before release.
   */
  public Bitmap getSurfaceBitmap() {
    return surface.getBitmap();
  }
  
  public boolean getHighlighted() {
    return highlighted;
  }
  
  public int getCharCount() {
    return charCount;
  }
  
  public boolean getVisible() {
    return visible;
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
  }
}
