package com.obvino.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.Toast;

import com.obvino.DialogHost;
import com.obvino.GlobalVar;
import com.obvino.protocol.ProtocolHandler;
import com.obvino.protocol.control.BaseControl;
import com.obvino.protocol.control.CompositeControl;
import com.obvino.protocol.control.element.ButtonControl;
import com.obvino.protocol.control.element.ControlElement;
import com.obvino.protocol.control.element.CountdownControl;
import com.obvino.protocol.control.element.HyperlinkControl;
import com.obvino.protocol.control.element.ImageControl;
import com.obvino.protocol.control.element.InputControl;
import com.obvino.protocol.control.element.TextControl;
import com.obvino.protocol.control.element.TypesetControl;
import com.obvino.protocol.control.layout.CommonPage;
import com.obvino.util.ImageLoader;
import com.obvino.util.UrlParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jb.activity.mbook.R;

public class ProtocolView extends AbsoluteLayout
    implements com.obvino.util.ImageLoader.ImageLoadListener
{
    // Ticks every second, updating the remaining time of each countdown until it runs out
    class CountdownTask extends TimerTask
    {

        @Override
        public void run()
        {
            int i = pendingItems.size();
            int j = 0;
            do
            {
                if(j >= i)
                    break;
                // pendingItems is only touched on the timer thread once scheduled, so no lock is
                // taken. Removing item j and stepping j and i back keeps the next item from being
                // skipped.
                CountdownControl countdowncontrol = (CountdownControl)pendingItems.get(j);
                countdowncontrol.remainingMillis = countdowncontrol.remainingMillis - 1000L;
                // The check runs after the decrement, so a countdown at 2500 ms shows 1 s on the
                // first tick and is zeroed and dropped on the second.
                if(countdowncontrol.remainingMillis < 1000L)
                {
                    countdowncontrol.remainingMillis = 0L;
                    countdowncontrol.setText("00\u592900\u65F600\u520600\u79D2");
                    pendingItems.remove(j);
                    j--;
                    i--;
                } else
                {
                    // Splits whole seconds into days, hours, minutes and seconds; 0x15180 is
                    // 86400, the seconds in a day. 90061000 ms gives 90061 s, which is 1 day, 1 h,
                    // 1 min and 1 s.
                    long l = countdowncontrol.remainingMillis / 1000L;
                    long l1 = l / 86400L;
                    long l2 = l % 0x15180L / 3600L;
                    long l3 = l % 3600L / 60L;
                    long l4 = l % 60L;
                    countdowncontrol.setText((new StringBuilder()).append(formatTimeUnit(l1)).append(getResources().getString(R.string.protocolview_1)).append(formatTimeUnit(l2)).append(getResources().getString(R.string.protocolview_2)).append(formatTimeUnit(l3)).append(getResources().getString(R.string.protocolview_3)).append(formatTimeUnit(l4)).append(getResources().getString(R.string.protocolview_4)).toString());
                }
                j++;
            } while(true);
            // This runs on the Timer thread, so the redraw is requested with postInvalidate rather
            // than invalidate.
            postInvalidate();
            // Cancelling from inside the task lets this run finish; no further ticks follow once
            // every countdown has reached zero.
            if(pendingItems.size() <= 0)
                stopCountdown();
        }

        /**
         * Pads to two digits and caps at 99, so 5 gives "05" and 120 days show as "99".
         */
        private String formatTimeUnit(long l)
        {
            if(l > 99L)
                return "99";
            if(l < 10L)
                return (new StringBuilder()).append("0").append(l).toString();
            else
                return (new StringBuilder()).append("").append(l).toString();
        }

        private List pendingItems;

        CountdownTask()
        {
            pendingItems = new ArrayList();
        }
    }


    public ProtocolView(DialogHost dialoghost, CommonPage commonpage)
    {
        super(dialoghost.getActivity());
        selectedIndex = -1;
        timer = null;
        bitmapLoader = null;
        protocolPage = commonpage;
        host = dialoghost;
        // Views and the Toasts shown later need a Looper on this thread, so one is prepared if
        // this thread has none.
        if(Looper.myLooper() == null)
            Looper.prepare();
        List list = protocolPage.getItems();
        int i = list.size();
        Drawable drawable = getResources().getDrawable(R.drawable.mb_input_box);
        // Only input controls become real child views; every other item is painted in drawItems.
        for(int j = 0; j < i; j++)
        {
            BaseControl basecontrol = (BaseControl)list.get(j);
            if(10006 == basecontrol.getType())
            {
                InputControl input = (InputControl)basecontrol;
                final EditText txtInput = new EditText(getContext());
                txtInput.setTextSize((int)(input.getFontSize() / GlobalVar.canvasScale));
                txtInput.setTextColor(0xff000000);
                txtInput.setPadding(0, 0, 0, 0);
                txtInput.setHint(input.getValue());
                // Value type 1 shows the value as a grey placeholder. Other types show it in
                // black, and the focus listener turns it into real text.
                if(1 == input.getValueType())
                    txtInput.setHintTextColor(0xffa1a1a1);
                else
                {
                    txtInput.setHintTextColor(0xff000000);
                    // On focus, an empty field takes its hint as text, and everything gets selected
                    txtInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                        @Override
                        public void onFocusChange(View view, boolean flag)
                        {
                            if(flag)
                            {
                                if(txtInput.getText().length() == 0)
                                    txtInput.setText(txtInput.getHint());
                                txtInput.selectAll();
                            }
                        }
                    });
                }
                txtInput.setLayoutParams(new AbsoluteLayout.LayoutParams(input.height, -2, input.x, input.y));
                txtInput.setBackgroundDrawable(drawable);
                addView(txtInput);
                input.editText = txtInput;
            }
        }

        // Must be set before loadCovers, which uses it without a null check.
        bitmapLoader = ImageLoader.getInstance();
    }

    /**
     * Collects countdowns with more than one second left and starts one Timer whose first tick
     * comes after one second. It does nothing if a timer is already running or no countdown
     * qualifies.
     */
    private void startCountdown()
    {
        if(timer != null)
            return;
        List list = protocolPage.getItems();
        int i = list.size();
        CountdownTask countdowntask = null;
        for(int j = 0; j < i; j++)
        {
            BaseControl basecontrol = (BaseControl)list.get(j);
            if(10007 == basecontrol.getType())
            {
                CountdownControl countdowncontrol = (CountdownControl)basecontrol;
                if(countdowncontrol.remainingMillis > 1000L)
                {
                    if(countdowntask == null)
                        countdowntask = new CountdownTask();
                    countdowntask.pendingItems.add(countdowncontrol);
                }
            }
        }

        if(countdowntask == null)
        {
            return;
        } else
        {
            timer = new Timer();
            timer.scheduleAtFixedRate(countdowntask, 1000L, 1000L);
            return;
        }
    }

    /**
     * Safe to call repeatedly; timer is null afterwards so startCountdown can start a new one.
     */
    private void stopCountdown()
    {
        if(timer == null)
            return;
        timer.cancel();
        timer = null;
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        if(countdownPaused)
        {
            countdownPaused = false;
            startCountdown();
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        countdownPaused = timer != null;
        stopCountdown();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionevent)
    {
        int i = (int)motionevent.getX();
        int j = (int)motionevent.getY();
        int k = hitTestItem(i, j);
        int l = motionevent.getAction();
        if(k != -1)
        {
            if(l == 0)
            {
                if(selectedIndex != k)
                {
                    selectedIndex = k;
                    invalidate();
                }
                return true;
            }
            if(l == 1)
            {
                if(selectedIndex == k)
                {
                    String s = ((ControlElement)protocolPage.getItems().get(k)).getHref();
                    if(s != null && s.length() != 0)
                    {
                        List list = UrlParams.getParamNames(s);
                        if(list != null && list.size() != 0)
                        {
                            int i1 = list.size();
                            new ArrayList();
                            // Substitute each URL parameter with the text of the input of the same name
                            for(int j1 = 0; j1 < i1; j1++)
                            {
                                String s1 = (String)list.get(j1);
                                InputControl inputcontrol = findInput(s1);
                                if(inputcontrol == null)
                                    continue;
                                String s2 = inputcontrol.editText.getText().toString();
                                // For value type 2 an untouched field falls back to its value,
                                // which matches the text the focus listener would have copied in.
                                if((s2 == null || s2.length() == 0) && 2 == inputcontrol.getValueType())
                                    s2 = inputcontrol.getValue();
                                int k1 = inputcontrol.getLength();
                                // Any value longer than the input allows, or still empty, aborts
                                // the whole link: s becomes null and the loop stops.
                                if(k1 < s2.length())
                                {
                                    Toast.makeText(getContext(), k1 + getContext().getString(2131559360), Toast.LENGTH_SHORT).show();
                                    s = null;
                                    break;
                                }
                                if(s2 != null && s2.length() != 0)
                                    s = UrlParams.setParam(s, s1, s2);
                                else
                                {
                                    Toast.makeText(getContext(), R.string.protocolview_5, Toast.LENGTH_SHORT).show();
                                    s = null;
                                    break;
                                }
                            }
                        }
                        ProtocolHandler.handleUrlSimple(host, null, s, 0);
                    }
                    selectedIndex = -1;
                    invalidate();
                }
                return true;
            }
        }
        // Moving off the selected item clears the highlight, so a later UP there does not fire.
        if(l == 2)
        {
            if(selectedIndex != k)
            {
                selectedIndex = -1;
                invalidate();
            }
            return true;
        }
        if(l == 3)
        {
            selectedIndex = -1;
            invalidate();
        }
        return super.onTouchEvent(motionevent);
    }

    /**
     * Returns the first input whose name matches, or null when none does.
     */
    private InputControl findInput(String s)
    {
        List list = protocolPage.getItems();
        int i = list.size();
        for(int j = 0; j < i; j++)
        {
            BaseControl basecontrol = (BaseControl)list.get(j);
            if(10006 == basecontrol.getType())
            {
                InputControl inputcontrol = (InputControl)basecontrol;
                if(s.equals(inputcontrol.getName()))
                    return inputcontrol;
            }
        }

        return null;
    }

    /**
     * Items are tested in list order, so the first hit wins where items overlap. Every item must
     * be a ControlElement; -1 means no hit.
     */
    private int hitTestItem(int i, int j)
    {
        List list = protocolPage.getItems();
        int k = list.size();
        for(int l = 0; l < k; l++)
        {
            if(((ControlElement)list.get(l)).hitTest(i, j))
                return l;
        }

        return -1;
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        // Painted items go first so the EditText children are drawn over them.
        drawItems(canvas);
        super.dispatchDraw(canvas);
    }

    private void drawItems(Canvas canvas)
    {
        List list = protocolPage.getItems();
        int i = list.size();
        for(int j = 0; j < i; j++)
        {
            BaseControl basecontrol = (BaseControl)list.get(j);
            // Inputs are skipped because their EditText children draw them. A typeset item draws
            // only when its layout type is 3.
            switch(basecontrol.getType())
            {
            case 10004: 
                ButtonControl buttoncontrol = (ButtonControl)basecontrol;
                boolean j1;
                if(j == selectedIndex)
                    j1 = true;
                else
                    j1 = false;
                drawLabel(canvas, buttoncontrol, j1);
                break;

            case 10003: 
                ImageControl imagecontrol = (ImageControl)basecontrol;
                boolean i1;
                if(j == selectedIndex)
                    i1 = true;
                else
                    i1 = false;
                drawImage(canvas, imagecontrol, i1);
                break;

            case 10005: 
                TypesetControl typesetcontrol = (TypesetControl)basecontrol;
                if(3 == typesetcontrol.getLayoutType())
                    drawSeparator(canvas, typesetcontrol);
                break;

            case 10001: 
                TextControl textcontrol = (TextControl)basecontrol;
                drawTexts(canvas, textcontrol.segments, textcontrol.rects, textcontrol.getFontSize(), textcontrol.isBold(), textcontrol.getColor());
                break;

            case 10002: 
                HyperlinkControl hyperlinkcontrol = (HyperlinkControl)basecontrol;
                drawTexts(canvas, hyperlinkcontrol.segments, hyperlinkcontrol.rects, hyperlinkcontrol.getFontSize(), false, -16776961L);
                boolean flag;
                if(j == selectedIndex)
                    flag = true;
                else
                    flag = false;
                drawLines(canvas, hyperlinkcontrol.rects, hyperlinkcontrol.getFontSize(), -16776961L, flag);
                break;

            case 10007: 
                CountdownControl countdowncontrol = (CountdownControl)basecontrol;
                boolean k;
                if(j == selectedIndex)
                    k = true;
                else
                    k = false;
                drawLabel(canvas, countdowncontrol, k);
                break;

            case 10006: 
            default:
                break;
            }
        }

    }

    // Low 24 bits hold the RGB value, the bits above them the alpha
    private void setFontColor(long l)
    {
        // Example: 0xFF0000FFL gives RGB 0x0000FF with alpha 0xFF.
        textPaint.setColor((int)(0xffffffL & l));
        textPaint.setAlpha((int)(l >>> 24));
    }

    private void setFontBold(boolean flag)
    {
        // Sets both the bold typeface and fake bold on the shared paint.
        if(flag)
        {
            textPaint.setTypeface(boldTypeface);
            textPaint.setFakeBoldText(true);
        } else
        {
            textPaint.setTypeface(normalTypeface);
            textPaint.setFakeBoldText(false);
        }
    }

    private void drawTexts(Canvas canvas, String as[], int ai[][], int i, boolean flag, long l)
    {
        // segments and rects must be parallel arrays; any mismatch draws nothing. Each rect holds
        // x and the baseline y.
        if(as == null || as.length == 0 || ai == null || as.length != ai.length)
            return;
        textPaint.setTextSize(i);
        setFontBold(flag);
        setFontColor(l);
        int j = as.length;
        for(int k = 0; k < j; k++)
            canvas.drawText(as[k], ai[k][0], ai[k][1], textPaint);

    }

    private void drawLines(Canvas canvas, int ai[][], int i, long l, boolean flag)
    {
        if(ai == null || ai.length == 0)
            return;
        textPaint.setTextSize(1.0F);
        setFontBold(false);
        setFontColor(l);
        int j = ai.length;
        for(int k = 0; k < j; k++)
            canvas.drawLine(ai[k][0] - 1, 2 + ai[k][1], ai[k][0] + ai[k][2] + 1, 1 + ai[k][1], textPaint);

        if(flag)
        {
            setFontBold(false);
            setFontColor(-2141804099L);
            for(int i1 = 0; i1 < j; i1++)
                canvas.drawRect(ai[i1][0] - 1, ai[i1][1] - i - 2, ai[i1][0] + ai[i1][2] + 1, ai[i1][1] + 2, textPaint);

        }
    }

    private void drawLabel(Canvas canvas, ButtonControl buttoncontrol, boolean flag)
    {
        setFontBold(buttoncontrol.isBold());
        Drawable drawable = buttoncontrol.getImageElement().drawable;
        if(drawable != null)
        {
            // x, y, spacingX and spacingY are used as left, top, right and bottom, not as a width
            // and height.
            drawable.setBounds(buttoncontrol.x, buttoncontrol.y, buttoncontrol.spacingX, buttoncontrol.spacingY);
            drawable.draw(canvas);
        }
        // The highlight is drawn after the background and before the text, so the text stays on
        // top.
        if(flag)
        {
            setFontColor(-2141804099L);
            canvas.drawRect(buttoncontrol.x, buttoncontrol.y, buttoncontrol.spacingX, buttoncontrol.spacingY, textPaint);
        }
        textPaint.setTextSize(buttoncontrol.getFontSize());
        setFontColor(buttoncontrol.getColor());
        // lineHeight is the x and zOrder the baseline y of the text.
        canvas.drawText(buttoncontrol.getText(), buttoncontrol.lineHeight, buttoncontrol.zOrder, textPaint);
    }

    private void drawImage(Canvas canvas, ImageControl imagecontrol, boolean flag)
    {
        if(imagecontrol.drawable == null)
        {
            setFontBold(false);
            if(flag)
                setFontColor(-2141804099L);
            else
                setFontColor(-7829368L);
            textPaint.setTextSize(1.0F);
            // The paint is shared by every ProtocolView, so its style is put back after the
            // stroked placeholder.
            Paint.Style style = textPaint.getStyle();
            textPaint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(imagecontrol.x, imagecontrol.y, imagecontrol.spacingX, imagecontrol.spacingY, textPaint);
            textPaint.setStyle(style);
        } else
        {
            imagecontrol.drawable.setBounds(imagecontrol.x, imagecontrol.y, imagecontrol.spacingX, imagecontrol.spacingY);
            imagecontrol.drawable.draw(canvas);
            if(flag)
            {
                setFontBold(false);
                setFontColor(-2141804099L);
                canvas.drawRect(imagecontrol.x, imagecontrol.y, imagecontrol.spacingX, imagecontrol.spacingY, textPaint);
            }
        }
    }

    private void drawSeparator(Canvas canvas, TypesetControl typesetcontrol)
    {
        setFontBold(false);
        setFontColor(-5263441L);
        textPaint.setTextSize(1.0F);
        canvas.drawLine(typesetcontrol.left, typesetcontrol.top, typesetcontrol.right, typesetcontrol.bottom, textPaint);
    }

    @Override
    protected void onMeasure(int i, int j)
    {
        super.onMeasure(i, j);
        // The parent's measure specs are ignored; alignment is the width and rows the height.
        setMeasuredDimension(protocolPage.alignment, protocolPage.rows);
    }

    public void loadCovers(Object obj)
    {
        // Starts the countdowns, then uses bitmaps that load returns at once. When load returns
        // null, this view is the listener through which a later bitmap can arrive.
        startCountdown();
        ImageControl imagecontrol = protocolPage.getHeader();
        if(imagecontrol != null)
        {
            Bitmap bitmap2 = bitmapLoader.loadImage(GlobalVar.bookCoverPath, imagecontrol.getSrc(), this);
            if(bitmap2 != null)
                imagecontrol.drawable = new BitmapDrawable(bitmap2);
        }
        List list = protocolPage.getItems();
        int i = list.size();
        for(int j = 0; j < i; j++)
        {
            BaseControl basecontrol = (BaseControl)list.get(j);
            // Composite images that already have a drawable are not requested again; the header is
            // always requested.
            if(basecontrol instanceof CompositeControl)
            {
                CompositeControl compositecontrol = (CompositeControl)basecontrol;
                int k = compositecontrol.getCount();
                for(int l = 0; l < k; l++)
                {
                    ImageControl imagecontrol1 = compositecontrol.getImage(l);
                    if(imagecontrol1.drawable == null)
                    {
                        Bitmap bitmap = bitmapLoader.loadImage(GlobalVar.bookCoverPath, imagecontrol1.getSrc(), this);
                        if(bitmap != null)
                            imagecontrol1.drawable = new BitmapDrawable(bitmap);
                    }
                }

            }
        }

    }

    @Override
    public void onImageLoaded(Bitmap bitmap, String s)
    {
        label0:
        {
            label1:
            {
                // A null bitmap or source name is ignored. A header match takes priority, and
                // otherwise only the first image with that source and no drawable gets the bitmap.
                if(bitmap != null)
                {
                    if(s == null)
                        return;
                    ImageControl imagecontrol = protocolPage.getHeader();
                    if(imagecontrol != null && s.equals(imagecontrol.getSrc()))
                    {
                        imagecontrol.drawable = new BitmapDrawable(bitmap);
                        invalidate();
                    } else
                    {
                        List list = protocolPage.getItems();
                        int i = list.size();
                        boolean flag = false;
                        for(int j = 0; j < i; j++)
                        {
                            BaseControl basecontrol = (BaseControl)list.get(j);
                            if(!(basecontrol instanceof CompositeControl))
                                continue;
                            CompositeControl compositecontrol = (CompositeControl)basecontrol;
                            int k = compositecontrol.getCount();
                            int l = 0;
                            do
                            {
label2:
                                {
                                    if(l < k)
                                    {
                                        ImageControl imagecontrol1 = compositecontrol.getImage(l);
                                        if(imagecontrol1.drawable != null || !s.equals(imagecontrol1.getSrc()))
                                            break label2;
                                        imagecontrol1.drawable = new BitmapDrawable(bitmap);
                                        invalidate();
                                        flag = true;
                                    }
                                    if(flag)
                                        break label1;
                                    break;
                                }
                                l++;
                            } while(true);
                        }

                        // No control wanted this bitmap
                        if(!flag)
                            break label0;
                    }
                }
                return;
            }
            return;
        }
        // Only a bitmap no control took is recycled; a taken one now belongs to its
        // BitmapDrawable.
        bitmap.recycle();
    }

    @Override
    public boolean isCancelled()
    {
        // Loads started by this view are never reported as cancelled.
        return false;
    }

    /**
     * Shared by all instances and every draw method, so each one sets size, bold and colour before
     * drawing.
     */
    private static final Paint textPaint;
    private static final Typeface boldTypeface;
    private static final Typeface normalTypeface;
    private CommonPage protocolPage;
    private DialogHost host;
    /**
     * -1 means no item is selected.
     */
    private int selectedIndex;
    private Timer timer;
    private boolean countdownPaused;
    private ImageLoader bitmapLoader;

    static 
    {
        // Flag 1 is ANTI_ALIAS_FLAG. Style 1 is Typeface.BOLD and style 0 is NORMAL.
        textPaint = new Paint(1);
        boldTypeface = Typeface.defaultFromStyle(1);
        normalTypeface = Typeface.defaultFromStyle(0);
    }


}
