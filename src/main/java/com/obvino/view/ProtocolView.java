/*
 * Draws one CommonPage of protocol controls on a canvas and lets the user tap them to follow their
 * links. The constructor adds a real EditText child for each input item; dispatchDraw paints every
 * other item from its stored coordinates with one static Paint. Touch events find an item by hit
 * testing and highlight it on press. Releasing over the same item fills its href parameters from
 * the inputs and passes it to ProtocolHandler. loadCovers must be called to start the countdown
 * timer and request images, which arrive either at once or through onImageLoaded.
 */
package com.obvino.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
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

/**
 * Extends AbsoluteLayout so the input EditTexts can sit at the page's absolute x and y
 * coordinates; the same view is passed to ImageLoader as the listener for every image it requests.
 */
public class ProtocolView extends AbsoluteLayout
    implements com.obvino.util.ImageLoader.ImageLoadListener
{
    // Ticks every second, updating the remaining time of each countdown until it runs out
    class CountdownTask extends TimerTask
    {

        /**
         * Runs on the Timer's own background thread, so the view is redrawn with postInvalidate
         * rather than invalidate. When the last countdown has been removed, the timer is cancelled
         * from inside its own task, and a later startCountdown can create a new one.
         */
        @Override
        public void run()
        {
            int count = pendingItems.size();
            int index = 0;
            do
            {
                if(index >= count)
                    break;
                // pendingItems is only touched on the timer thread once scheduled, so no lock is
                // taken. Removing the item and stepping index and count back keeps the next item from
                // being skipped.
                CountdownControl countdowncontrol = (CountdownControl)pendingItems.get(index);
                // Each tick takes off one second, and a value that falls below one second counts
                // as finished. With 2500 ms, the first tick leaves 1500 and shows 01 seconds with
                // the other units at 00. The second tick leaves 500, so the control is zeroed and
                // dropped.
                countdowncontrol.remainingMillis = countdowncontrol.remainingMillis - 1000L;
                if(countdowncontrol.remainingMillis < 1000L)
                {
                    countdowncontrol.remainingMillis = 0L;
                    countdowncontrol.setText("00\u592900\u65F600\u520600\u79D2");
                    pendingItems.remove(index);
                    index--;
                    count--;
                } else
                {
                    // Splits whole seconds into days, hours, minutes and seconds. 90061000 ms gives
                    // 90061 s, which is 1 day, 1 h, 1 min and 1 s.
                    long totalSeconds = countdowncontrol.remainingMillis / 1000L;
                    long days = totalSeconds / 86400L;
                    long hours = totalSeconds % 86400L / 3600L;
                    long minutes = totalSeconds % 3600L / 60L;
                    long seconds = totalSeconds % 60L;
                    // Each unit is padded by formatTimeUnit and followed by its own unit string
                    // resource.
                    countdowncontrol.setText(formatTimeUnit(days) + getResources().getString(R.string.protocolview_1)
                            + formatTimeUnit(hours) + getResources().getString(R.string.protocolview_2)
                            + formatTimeUnit(minutes) + getResources().getString(R.string.protocolview_3)
                            + formatTimeUnit(seconds) + getResources().getString(R.string.protocolview_4));
                }
                index++;
            } while(true);
            postInvalidate();
            if(pendingItems.size() <= 0)
                stopCountdown();
        }

        /**
         * Pads to two digits and caps at 99, so 5 gives 05, 42 stays 42 and 150 days shows 99.
         * Negative values cannot arrive, because items under one second are handled in the other
         * branch.
         */
        private String formatTimeUnit(long value)
        {
            if(value > 99L)
                return "99";
            if(value < 10L)
                return "0" + value;
            else
                return String.valueOf(value);
        }

        /**
         * Countdown controls this task still updates; startCountdown fills it before the task is
         * scheduled.
         */
        private List pendingItems;

        CountdownTask()
        {
            pendingItems = new ArrayList();
        }
    }


    /**
     * Builds the input EditTexts only; no images are requested here, so the caller must call
     * loadCovers later. The item list is read once, so an input added to the page afterwards gets
     * no EditText.
     */
    public ProtocolView(DialogHost dialoghost, CommonPage commonpage)
    {
        super(dialoghost.getActivity());
        // -1 means that no item is pressed.
        selectedIndex = -1;
        timer = null;
        bitmapLoader = null;
        protocolPage = commonpage;
        host = dialoghost;
        // Prepares a Looper only when the constructing thread lacks one, since Looper.prepare
        // throws if called a second time on the same thread.
        if(Looper.myLooper() == null)
            Looper.prepare();
        List list = protocolPage.getItems();
        int count = list.size();
        // Loaded once and set as the background of every input created below.
        Drawable drawable = getResources().getDrawable(R.drawable.mb_input_box);
        for(int j = 0; j < count; j++)
        {
            BaseControl basecontrol = (BaseControl)list.get(j);
            // Items with type code 10006 are treated as InputControl. findInput uses the same
            // code, and drawItems draws nothing for it because the EditText paints itself.
            if(10006 == basecontrol.getType())
            {
                InputControl input = (InputControl)basecontrol;
                final EditText txtInput = new EditText(getContext());
                // The font size is divided by GlobalVar.canvasScale before it goes to the
                // EditText; a size of 30 with a scale of 1.5 becomes 20.
                txtInput.setTextSize((int)(input.getFontSize() / GlobalVar.canvasScale));
                txtInput.setTextColor(0xff000000);
                txtInput.setPadding(0, 0, 0, 0);
                txtInput.setHint(input.getValue());
                // With value type 1 the value is only a grey placeholder. Otherwise it is shown
                // black and copied into the field on focus, and for value type 2 onTouchEvent also
                // falls back to it when the field is left empty.
                if(1 == input.getValueType())
                    txtInput.setHintTextColor(0xffa1a1a1);
                else
                {
                    txtInput.setHintTextColor(0xff000000);
                    // On focus, an empty field takes its hint as text, and everything gets selected
                    txtInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                        @Override
                        public void onFocusChange(View view, boolean hasFocus)
                        {
                            if(hasFocus)
                            {
                                if(txtInput.getText().length() == 0)
                                    txtInput.setText(txtInput.getHint());
                                txtInput.selectAll();
                            }
                        }
                    });
                }
                // Placed at the input's x and y; the width is taken from input.height as given,
                // and the height wraps the content.
                txtInput.setLayoutParams(new AbsoluteLayout.LayoutParams(input.height, LayoutParams.WRAP_CONTENT, input.x, input.y));
                txtInput.setBackgroundDrawable(drawable);
                addView(txtInput);
                // Storing the EditText on the control is what lets onTouchEvent read the typed
                // text when a link is followed.
                input.editText = txtInput;
            }
        }

        bitmapLoader = ImageLoader.getInstance();
    }

    /**
     * Gathers every countdown control (type 10007) with more than one second left into one task,
     * and schedules that task every second after a first one-second delay. Does nothing while a
     * timer already runs. When no countdown qualifies, no timer is created and timer stays null.
     */
    private void startCountdown()
    {
        if(timer != null)
            return;
        List list = protocolPage.getItems();
        int count = list.size();
        CountdownTask countdowntask = null;
        for(int j = 0; j < count; j++)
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
     * Cancelling the Timer ends its thread. timer is cleared so that startCountdown can build a
     * fresh task from the controls' remaining times.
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
        // Restarts only when a countdown was running at detach time. Remaining times are kept in
        // the controls, so the count resumes where it stopped; time spent detached is not
        // subtracted.
        if(countdownPaused)
        {
            countdownPaused = false;
            startCountdown();
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // Records whether a timer was running before cancelling it, since stopCountdown clears the
        // field.
        countdownPaused = timer != null;
        stopCountdown();
        super.onDetachedFromWindow();
    }

    /**
     * A press selects the item under the finger, and a release over that same item follows its
     * href. Moving onto another item or off every item clears the selection, so lifting there
     * triggers nothing.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionevent)
    {
        int x = (int)motionevent.getX();
        int y = (int)motionevent.getY();
        int index = hitTestItem(x, y);
        int action = motionevent.getAction();
        // Events over any item are consumed; only events elsewhere that are not moves reach the
        // parent handler.
        if(index != -1)
        {
            if(action == MotionEvent.ACTION_DOWN)
            {
                // Redraws only when the selection actually changes.
                if(selectedIndex != index)
                {
                    selectedIndex = index;
                    invalidate();
                }
                return true;
            }
            if(action == MotionEvent.ACTION_UP)
            {
                if(selectedIndex == index)
                {
                    // Each item is cast to ControlElement to read its href.
                    String href = ((ControlElement)protocolPage.getItems().get(index)).getHref();
                    if(href != null && href.length() != 0)
                    {
                        List list = UrlParams.getParamNames(href);
                        if(list != null && list.size() != 0)
                        {
                            int paramCount = list.size();
                            // Substitute each URL parameter with the text of the input of the same name
                            for(int p = 0; p < paramCount; p++)
                            {
                                String paramName = (String)list.get(p);
                                InputControl inputcontrol = findInput(paramName);
                                if(inputcontrol == null)
                                    continue;
                                String value = inputcontrol.editText.getText().toString();
                                // For value type 2, an empty field falls back to the control's
                                // value, the same text that is shown as its hint.
                                if((value == null || value.length() == 0) && 2 == inputcontrol.getValueType())
                                    value = inputcontrol.getValue();
                                int maxLength = inputcontrol.getLength();
                                // Any value longer than the input allows, or still empty, aborts
                                // the whole link: href becomes null and the loop stops.
                                if(maxLength < value.length())
                                {
                                    Toast.makeText(getContext(), maxLength + getContext().getString(2131559360), Toast.LENGTH_SHORT).show();
                                    href = null;
                                    break;
                                }
                                // With a parameter q and an input named q that holds abc, the href
                                // is rebuilt by UrlParams.setParam with q and abc. Each later
                                // parameter is applied to the already rebuilt href.
                                if(value != null && value.length() != 0)
                                    href = UrlParams.setParam(href, paramName, value);
                                else
                                {
                                    Toast.makeText(getContext(), R.string.protocolview_5, Toast.LENGTH_SHORT).show();
                                    href = null;
                                    break;
                                }
                            }
                        }
                        // Called for every non-empty href, whether or not any substitution ran.
                        ProtocolHandler.handleUrlSimple(host, null, href, 0);
                    }
                    // Clearing the selection after the link is handled removes the highlight.
                    selectedIndex = -1;
                    invalidate();
                }
                return true;
            }
        }
        // Moves are consumed everywhere so the gesture keeps coming to this view.
        if(action == MotionEvent.ACTION_MOVE)
        {
            if(selectedIndex != index)
            {
                selectedIndex = -1;
                invalidate();
            }
            return true;
        }
        if(action == MotionEvent.ACTION_CANCEL)
        {
            selectedIndex = -1;
            invalidate();
        }
        return super.onTouchEvent(motionevent);
    }

    /**
     * Linear search over the page items. Returns the first input whose name equals the argument,
     * or null; equals is called on name, so name must not be null.
     */
    private InputControl findInput(String name)
    {
        List list = protocolPage.getItems();
        int count = list.size();
        for(int j = 0; j < count; j++)
        {
            BaseControl basecontrol = (BaseControl)list.get(j);
            if(10006 == basecontrol.getType())
            {
                InputControl inputcontrol = (InputControl)basecontrol;
                if(name.equals(inputcontrol.getName()))
                    return inputcontrol;
            }
        }

        return null;
    }

    /**
     * Returns the first item in list order whose hitTest accepts the point, so where items overlap
     * the earlier one wins; -1 means none. Every item is cast to ControlElement here.
     */
    private int hitTestItem(int x, int y)
    {
        List list = protocolPage.getItems();
        int count = list.size();
        for(int index = 0; index < count; index++)
        {
            if(((ControlElement)list.get(index)).hitTest(x, y))
                return index;
        }

        return -1;
    }

    /**
     * Page items are painted before the children, so the input EditTexts appear on top of anything
     * drawn at the same place.
     */
    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        drawItems(canvas);
        super.dispatchDraw(canvas);
    }

    /**
     * Dispatches on each item's type code. Buttons and countdowns share drawLabel, since a
     * CountdownControl is passed where a ButtonControl is expected. Only hyperlinks, buttons,
     * countdowns and images show the pressed state.
     */
    private void drawItems(Canvas canvas)
    {
        List list = protocolPage.getItems();
        int count = list.size();
        for(int j = 0; j < count; j++)
        {
            BaseControl basecontrol = (BaseControl)list.get(j);
            switch(basecontrol.getType())
            {
            case 10004: 
                ButtonControl buttoncontrol = (ButtonControl)basecontrol;
                drawLabel(canvas, buttoncontrol, j == selectedIndex);
                break;

            case 10003: 
                ImageControl imagecontrol = (ImageControl)basecontrol;
                drawImage(canvas, imagecontrol, j == selectedIndex);
                break;

            case 10005: 
                TypesetControl typesetcontrol = (TypesetControl)basecontrol;
                // Of the typeset items, only those with layout type 3 draw anything, as a single
                // line.
                if(3 == typesetcontrol.getLayoutType())
                    drawSeparator(canvas, typesetcontrol);
                break;

            case 10001: 
                TextControl textcontrol = (TextControl)basecontrol;
                drawTexts(canvas, textcontrol.segments, textcontrol.rects, textcontrol.getFontSize(), textcontrol.isBold(), textcontrol.getColor());
                break;

            case 10002: 
                HyperlinkControl hyperlinkcontrol = (HyperlinkControl)basecontrol;
                // Hyperlinks ignore any color of their own: the text is always blue, never bold,
                // and underlined.
                drawTexts(canvas, hyperlinkcontrol.segments, hyperlinkcontrol.rects, hyperlinkcontrol.getFontSize(), false, Color.BLUE);
                drawLines(canvas, hyperlinkcontrol.rects, hyperlinkcontrol.getFontSize(), Color.BLUE, j == selectedIndex);
                break;

            case 10007: 
                CountdownControl countdowncontrol = (CountdownControl)basecontrol;
                drawLabel(canvas, countdowncontrol, j == selectedIndex);
                break;

            case 10006: 
            default:
                break;
            }
        }

    }

    // Low 24 bits hold the RGB value, the bits above them the alpha
    private void setFontColor(long color)
    {
        // 0x80FF0000 gives the color 0xFF0000 and the alpha 0x80 (128). setAlpha has to follow
        // setColor, because setColor also sets alpha, which the mask has cleared.
        textPaint.setColor((int)(0xffffffL & color));
        textPaint.setAlpha((int)(color >>> 24));
    }

    /**
     * Switches the bold typeface and fake bold together. textPaint is static and shared, so each
     * draw method sets this first to keep a previous bold item from carrying over.
     */
    private void setFontBold(boolean bold)
    {
        if(bold)
        {
            textPaint.setTypeface(boldTypeface);
            textPaint.setFakeBoldText(true);
        } else
        {
            textPaint.setTypeface(normalTypeface);
            textPaint.setFakeBoldText(false);
        }
    }

    /**
     * Draws each segment with the first two entries of its rect as the x and the baseline y. Draws
     * nothing when segments or rects are missing or when their counts differ.
     */
    private void drawTexts(Canvas canvas, String[] segments, int[][] rects, int fontSize, boolean bold, long color)
    {
        if(segments == null || segments.length == 0 || rects == null || segments.length != rects.length)
            return;
        textPaint.setTextSize(fontSize);
        setFontBold(bold);
        setFontColor(color);
        int count = segments.length;
        for(int k = 0; k < count; k++)
            canvas.drawText(segments[k], rects[k][0], rects[k][1], textPaint);

    }

    /**
     * Underlines each segment from one pixel left of x to one pixel past x plus the width in the
     * third entry, just below the baseline. When the link is selected, it also fills a box from
     * fontSize plus 2 above the baseline to 2 below it. With x 10, y 50, width 40 and fontSize 16,
     * that box spans 9,32 to 51,52.
     */
    private void drawLines(Canvas canvas, int[][] rects, int fontSize, long color, boolean selected)
    {
        if(rects == null || rects.length == 0)
            return;
        textPaint.setTextSize(1.0F);
        setFontBold(false);
        setFontColor(color);
        int count = rects.length;
        for(int k = 0; k < count; k++)
            canvas.drawLine(rects[k][0] - 1, 2 + rects[k][1], rects[k][0] + rects[k][2] + 1, 1 + rects[k][1], textPaint);

        if(selected)
        {
            setFontBold(false);
            setFontColor(-2141804099L);
            for(int k = 0; k < count; k++)
                canvas.drawRect(rects[k][0] - 1, rects[k][1] - fontSize - 2, rects[k][0] + rects[k][2] + 1, rects[k][1] + 2, textPaint);

        }
    }

    /**
     * Paints the background image if it is loaded, then the highlight over the whole box, then the
     * text at textX and textY, so the text lies over the highlight.
     */
    private void drawLabel(Canvas canvas, ButtonControl buttoncontrol, boolean selected)
    {
        setFontBold(buttoncontrol.isBold());
        Drawable drawable = buttoncontrol.getImageElement().drawable;
        if(drawable != null)
        {
            drawable.setBounds(buttoncontrol.x, buttoncontrol.y, buttoncontrol.xRight, buttoncontrol.yBottom);
            drawable.draw(canvas);
        }
        if(selected)
        {
            setFontColor(-2141804099L);
            canvas.drawRect(buttoncontrol.x, buttoncontrol.y, buttoncontrol.xRight, buttoncontrol.yBottom, textPaint);
        }
        textPaint.setTextSize(buttoncontrol.getFontSize());
        setFontColor(buttoncontrol.getColor());
        canvas.drawText(buttoncontrol.getText(), buttoncontrol.textX, buttoncontrol.textY, textPaint);
    }

    /**
     * Without a loaded drawable it outlines the box as a placeholder, in the highlight color when
     * pressed and grey otherwise. With a drawable, the image is stretched to the box and the
     * highlight is filled over it.
     */
    private void drawImage(Canvas canvas, ImageControl imagecontrol, boolean selected)
    {
        if(imagecontrol.drawable == null)
        {
            setFontBold(false);
            if(selected)
                setFontColor(-2141804099L);
            else
                setFontColor(Color.GRAY);
            textPaint.setTextSize(1.0F);
            Paint.Style style = textPaint.getStyle();
            textPaint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(imagecontrol.x, imagecontrol.y, imagecontrol.xRight, imagecontrol.yBottom, textPaint);
            // The style is restored because textPaint is static and shared; leaving STROKE set
            // would turn later highlight fills into outlines.
            textPaint.setStyle(style);
        } else
        {
            imagecontrol.drawable.setBounds(imagecontrol.x, imagecontrol.y, imagecontrol.xRight, imagecontrol.yBottom);
            imagecontrol.drawable.draw(canvas);
            if(selected)
            {
                setFontBold(false);
                setFontColor(-2141804099L);
                canvas.drawRect(imagecontrol.x, imagecontrol.y, imagecontrol.xRight, imagecontrol.yBottom, textPaint);
            }
        }
    }

    /**
     * Draws a line from the item's left and top to its right and bottom in a fixed color.
     */
    private void drawSeparator(Canvas canvas, TypesetControl typesetcontrol)
    {
        setFontBold(false);
        setFontColor(-5263441L);
        textPaint.setTextSize(1.0F);
        canvas.drawLine(typesetcontrol.left, typesetcontrol.top, typesetcontrol.right, typesetcontrol.bottom, textPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The page's alignment value becomes the measured width and rows becomes the measured
        // height, whatever the parent's specs allowed.
        setMeasuredDimension(protocolPage.alignment, protocolPage.rows);
    }

    /**
     * Starts the countdown, then requests the header image and every image of every composite
     * item, with this view as listener. The argument is not used. A bitmap returned at once is
     * wrapped straight away. Composite images that already hold a drawable are not requested
     * again, but the header is requested on every call.
     */
    public void loadCovers(Object obj)
    {
        startCountdown();
        ImageControl imagecontrol = protocolPage.getHeader();
        if(imagecontrol != null)
        {
            Bitmap headerBitmap = bitmapLoader.loadImage(GlobalVar.bookCoverPath, imagecontrol.getSrc(), this);
            if(headerBitmap != null)
                imagecontrol.drawable = new BitmapDrawable(headerBitmap);
        }
        List list = protocolPage.getItems();
        int count = list.size();
        for(int j = 0; j < count; j++)
        {
            BaseControl basecontrol = (BaseControl)list.get(j);
            if(basecontrol instanceof CompositeControl)
            {
                CompositeControl compositecontrol = (CompositeControl)basecontrol;
                int imageCount = compositecontrol.getCount();
                for(int l = 0; l < imageCount; l++)
                {
                    ImageControl image = compositecontrol.getImage(l);
                    if(image.drawable == null)
                    {
                        Bitmap bitmap = bitmapLoader.loadImage(GlobalVar.bookCoverPath, image.getSrc(), this);
                        if(bitmap != null)
                            image.drawable = new BitmapDrawable(bitmap);
                    }
                }

            }
        }

    }

    /**
     * Matches a delivered bitmap by src: first the header, otherwise the first composite image
     * with that src and no drawable yet. Only one control takes it, so two images with the same
     * src need two deliveries. A bitmap that no control takes is recycled; a null bitmap or null
     * src returns with no change.
     */
    @Override
    public void onImageLoaded(Bitmap bitmap, String src)
    {
        label0:
        {
            label1:
            {
                if(bitmap != null)
                {
                    if(src == null)
                        return;
                    ImageControl imagecontrol = protocolPage.getHeader();
                    if(imagecontrol != null && src.equals(imagecontrol.getSrc()))
                    {
                        imagecontrol.drawable = new BitmapDrawable(bitmap);
                        invalidate();
                    } else
                    {
                        List list = protocolPage.getItems();
                        int count = list.size();
                        boolean taken = false;
                        for(int j = 0; j < count; j++)
                        {
                            BaseControl basecontrol = (BaseControl)list.get(j);
                            if(!(basecontrol instanceof CompositeControl))
                                continue;
                            CompositeControl compositecontrol = (CompositeControl)basecontrol;
                            int imageCount = compositecontrol.getCount();
                            int l = 0;
                            do
                            {
label2:
                                {
                                    if(l < imageCount)
                                    {
                                        ImageControl image = compositecontrol.getImage(l);
                                        if(image.drawable != null || !src.equals(image.getSrc()))
                                            break label2;
                                        image.drawable = new BitmapDrawable(bitmap);
                                        invalidate();
                                        taken = true;
                                    }
                                    if(taken)
                                        break label1;
                                    break;
                                }
                                l++;
                            } while(true);
                        }

                        // No control wanted this bitmap
                        if(!taken)
                            break label0;
                    }
                }
                return;
            }
            return;
        }
        bitmap.recycle();
    }

    @Override
    public boolean isCancelled()
    {
        // Never reports cancellation to the loader.
        return false;
    }

    /**
     * Shared by all ProtocolView instances; each draw method resets the size, typeface and color
     * it relies on before drawing.
     */
    private static final Paint textPaint;
    private static final Typeface boldTypeface;
    private static final Typeface normalTypeface;
    private CommonPage protocolPage;
    private DialogHost host;
    private int selectedIndex;
    /**
     * Non-null exactly while a countdown task is scheduled; startCountdown and stopCountdown keep
     * this true.
     */
    private Timer timer;
    /**
     * Set on detach when a timer was running, and consumed on the next attach.
     */
    private boolean countdownPaused;
    private ImageLoader bitmapLoader;

    static 
    {
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        boldTypeface = Typeface.defaultFromStyle(Typeface.BOLD);
        normalTypeface = Typeface.defaultFromStyle(Typeface.NORMAL);
    }


}
