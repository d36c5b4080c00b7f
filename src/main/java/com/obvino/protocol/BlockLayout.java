/*
 * Flows a page's controls left to right into rows inside a content area running from padding to
 * container.alignment - padding, and writes positions back onto each control and the total height
 * into container.rows. layout walks the items in list order and sends each one, by its type code,
 * to a placement routine. All routines share the cursor (cursorX, cursorY), the current row's
 * lineHeight and contentHeight, so each item starts where the previous one stopped. A row ends
 * when an item does not fit, fills the row exactly, or is right- or center-aligned by
 * applyAlignment. Nothing resets the cursor, so a second layout call continues below the first
 * pass.
 */
package com.obvino.protocol;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.obvino.protocol.control.BaseControl;
import com.obvino.protocol.control.element.ButtonControl;
import com.obvino.protocol.control.element.ControlElement;
import com.obvino.protocol.control.element.CountdownControl;
import com.obvino.protocol.control.element.HyperlinkControl;
import com.obvino.protocol.control.element.ImageControl;
import com.obvino.protocol.control.element.InputControl;
import com.obvino.protocol.control.element.TextControl;
import com.obvino.protocol.control.element.TypesetControl;
import com.obvino.protocol.control.layout.CommonPage;

import java.util.ArrayList;
import java.util.List;

public class BlockLayout {

    private CommonPage container;

    /**
     * Pen position: cursorX is where the next item starts on the current row and cursorY is that
     * row's top; cursorX goes back to padding whenever a row ends.
     */
    private int cursorX = 0;
    private int cursorY = 0;
    /**
     * Height of the tallest item on the current row so far; a wrap adds it plus spacing to
     * cursorY, then sets it to 0 or to the height of the item that opens the new row.
     */
    private int lineHeight = 0;
    /**
     * Set after each placed item to cursorY + lineHeight; layout turns the last value into
     * container.rows.
     */
    private int contentHeight = 0;

    private int spacing;
    private int cellSize;
    private int padding;
    private int width;

    /**
     * Used only to measure text; every measuring method sets fake-bold and text size first, so
     * settings from one control never carry over to the next.
     */
    private Paint paint;

    public BlockLayout(CommonPage container, int spacing, int cellSize, int padding) {
        this.container = container;
        this.spacing = spacing;
        this.cellSize = cellSize;
        this.padding = padding;

        cursorX = padding;
        width = container.alignment;

        paint = new Paint();
        paint.setTypeface(Typeface.DEFAULT);
        paint.setAntiAlias(true);
    }


    /**
     * With no items, or only empty texts, contentHeight stays 0 and rows becomes just spacing.
     */
    public void layout() {
        List<BaseControl> list = container.getItems();
        int len = list.size();

        for (int i = 0; i < len; i++) {
            layoutControl(list.get(i));
        }

        container.rows = contentHeight + spacing;
    }

    /**
     * Each known type code is cast to its control class and sent to one placement routine; an
     * unmatched code is skipped without moving the cursor.
     */
    private void layoutControl(BaseControl control) {
        switch (control.getType()) {
            case 10001:
                TextControl textControl = (TextControl) control;
                // Empty text returns before segments and rects are set, and the cursor does not
                // move.
                if (null == textControl.getText() || textControl.getText().length() == 0) {
                    return;
                }

                // breakLines must run before computePositions, because it reads cursorX to size
                // the first line and computePositions moves the cursor.
                List<int[]> list = breakLines(textControl.getText(),
                        textControl.getBold() == 1, textControl.getFontSize());
                textControl.segments = sliceLines(textControl.getText(), list);
                textControl.rects = computePositions(list, textControl.getFontSize());

                // Only single-line text is aligned; multi-line text keeps its positions.
                if (null != list && 1 == list.size()) {
                    applyAlignment(textControl);
                }
                break;
            case 10002:
                HyperlinkControl hyperlinkControl = (HyperlinkControl) control;
                String text = hyperlinkControl.getText();
                if (null == text || text.length() == 0) {
                    return;
                }

                // Hyperlink text is always measured without bold.
                list = breakLines(text, false, hyperlinkControl.getFontSize());
                hyperlinkControl.segments = sliceLines(hyperlinkControl.getText(), list);
                hyperlinkControl.rects = computePositions(list, hyperlinkControl.getFontSize());

                if (null != list && 1 == list.size()) {
                    applyAlignment(hyperlinkControl);
                }

                hyperlinkControl.lineSpacing = spacing;
                break;
            case 10003:
                ImageControl imageControl = (ImageControl) control;
                layoutImage(imageControl);
                break;
            case 10004:
                ButtonControl buttonControl = (ButtonControl) control;
                layoutItem(buttonControl);
                break;
            case 10005:
                TypesetControl typesetControl = (TypesetControl) control;
                layoutGrid(typesetControl);
                break;
            case 10006:
                InputControl inputControl = (InputControl) control;
                layoutRow(inputControl);
                break;
            case 10007:
                CountdownControl countdownControl = (CountdownControl) control;
                // The countdown is not measured or placed here; only alignment runs, against
                // wherever the cursor already is.
                applyAlignment(countdownControl);
                break;
        }

    }

    /**
     * With width 300, padding 10 and cursorX 200, 90 units remain: a 90-wide image fills the row
     * exactly and ends it, while a 100-wide image wraps first and opens the next row at x 10.
     */
    private void layoutImage(ImageControl control) {
        int exceptRight = width - padding - cursorX;
        int needRight = control.width;

        if (exceptRight >= needRight) {
            control.x = cursorX;
            control.y = cursorY;

            if (lineHeight < control.height) {
                lineHeight = control.height;
            }

            if (exceptRight == needRight) {
                cursorX = padding;
                cursorY += lineHeight + spacing;

                lineHeight = 0;
            } else {
                cursorX += control.width;
            }
        } else {
            cursorX = padding;
            cursorY += lineHeight + spacing;
            control.x = cursorX;
            control.y = cursorY;

            // An image exactly as wide as the content area takes a whole row, so cursorY moves
            // past it at once and the next row starts empty.
            if (width - 2 * padding == control.width) {
                cursorY += control.height + spacing;
                lineHeight = 0;
            } else {
                cursorX += control.width;
                lineHeight = control.height;
            }
        }

        // Alignment may shift x and end the row, so xRight and yBottom are computed afterward from
        // the final position.
        applyAlignment(control);

        contentHeight = cursorY + lineHeight;

        control.xRight = control.x + control.width;
        control.yBottom = control.y + control.height;
    }

    /**
     * Same flow as layoutImage, but the size is first grown to fit the measured text.
     */
    private void layoutItem(ButtonControl control) {
        int exceptRight = width - padding - cursorX;
        int needRight = control.width;
        int needHeight = control.height;
        int fontSize = control.getFontSize();

        paint.setFakeBoldText(control.isBold());
        paint.setTextSize(fontSize);
        String text = control.getText();
        int textWidth = (int) paint.measureText(text, 0, text.length());

        // A width of 0, or one narrower than the text, becomes the text width; the height likewise
        // becomes at least the font size. For example, a height of 40 with font size 20 puts the
        // baseline at y + 30.
        if (needRight == 0 || needRight < textWidth) {
            control.width = textWidth;
            needRight = textWidth;
        }
        if (needHeight == 0 || needHeight < fontSize) {
            control.height = fontSize;
            needHeight = fontSize;
        }

        if (exceptRight >= needRight) {
            control.x = cursorX;
            control.y = cursorY;

            if (lineHeight < needHeight) {
                lineHeight = needHeight;
            }

            if (exceptRight == needRight) {
                cursorX = padding;
                cursorY += lineHeight + spacing;

                lineHeight = 0;
            } else {
                cursorX += needRight;
            }
        } else {
            cursorX = padding;
            cursorY += lineHeight + spacing;
            control.x = cursorX;
            control.y = cursorY;

            if (width - 2 * padding == needRight) {
                cursorY += needHeight + spacing;
                lineHeight = 0;
            } else {
                cursorX += needRight;
                lineHeight = needHeight;
            }
        }

        applyAlignment(control);

        contentHeight = cursorY + lineHeight;

        // text is centered inside the button, textY is the baseline
        control.textX = control.x + (needRight - textWidth) / 2;
        control.textY = control.y + fontSize + (needHeight - fontSize) / 2;
        control.xRight = control.x + needRight;
        control.yBottom = control.y + needHeight;
    }

    /**
     * Advances the cursor by spacing, without placing anything visible, except in case 3, which
     * sets the bounds of a horizontal line. Other layout types only update contentHeight.
     */
    private void layoutGrid(TypesetControl control) {
        int align = control.getLayoutType();
        int count = control.getCount();
        switch (align) {
            case 1:
                cursorX = padding;
                // This always starts a new row, even at the row start. For count 3, lineHeight 20
                // and spacing 8, cursorY grows by 20 + 8 + 16 = 44.
                cursorY += lineHeight + spacing;
                lineHeight = 0;
                if (count > 1) {
                    cursorY += (count - 1) * spacing;
                }
                break;
            case 2:
                // A horizontal gap of count cells, which may wrap over several rows.
                int needRight = count * cellSize;
                int exceptRight = width - padding - cursorX;
                int size4Line = width - 2 * padding;
                if (exceptRight > needRight) {
                    cursorX += needRight;
                } else {
                    cursorX = padding;
                    cursorY += lineHeight + spacing;
                    lineHeight = 0;

                    // Cells that fit in the remaining room are taken from count, and the rest fill
                    // whole rows. With width 300, padding 10, cellSize 20, cursorX 250 and count
                    // 20: 2 cells fit, rest is 18 and full is 14, so cursorY moves down one more
                    // spacing and cursorX becomes 10 + 4 * 20 = 90. cellSize and full must be
                    // nonzero here.
                    int rest = count - exceptRight / cellSize;
                    int full = size4Line / cellSize;
                    cursorY += spacing * (rest / full);
                    cursorX += cellSize * (rest % full);
                }
                // A gap that ends exactly at the right edge sends cursorX back to padding without
                // adding to cursorY.
                if (width - padding - cursorX == 0) {
                    cursorX = padding;
                    lineHeight = 0;
                }

                break;
            case 3:
                if (cursorX != padding) {
                    cursorX = padding;
                    cursorY += lineHeight + spacing;
                    lineHeight = 0;
                }

                // top equals bottom, so the line has zero height; it lies one spacing below the
                // row start and spans the content width.
                control.top = control.bottom = cursorY + spacing;
                control.left = padding;
                control.right = width - padding;

                // Leaves one spacing above the line, one below it, and 1 for the line itself.
                cursorY += 2 * spacing + 1;
                break;
        }

        contentHeight = cursorY + lineHeight;
    }

    /**
     * An input is column font-size widths wide, capped at the content width. For example, font
     * size 16 and column 30 give 480, which drops to 280 when width is 300 and padding is 10.
     */
    private void layoutRow(InputControl control) {
        int height = control.getFontSize();
        int weight = control.getColumn();
        int innerWidth = weight * height;
        int headWidth = width - padding * 2;
        if (innerWidth > headWidth) {
            innerWidth = headWidth;
        }

        int exceptRight = width - padding - cursorX;
        int count = control.getRow();
        // An input with several rows, or one that does not fit, starts a new row unless the cursor
        // is already at the row start.
        if (exceptRight < innerWidth || 1 < count) {
            if (cursorX != padding) {  // 不在行首的时候过行
                // 过行处理
                cursorX = padding;
                cursorY += lineHeight + spacing;

                // On a wrap, lineHeight becomes exactly the font height rather than the larger of
                // the two.
                lineHeight = height;
            } else {

                if (lineHeight < height) {
                    lineHeight = height;
                }

            }
        } else {

            if (lineHeight < height) {
                lineHeight = height;
            }

        }

        control.x = cursorX;
        control.y = cursorY;
        control.width = innerWidth;
        // Each row takes lineHeight + spacing; with lineHeight 16, spacing 8 and count 3 the input
        // is 72 tall.
        control.height = (lineHeight + spacing) * count;

        cursorX += innerWidth;

        // cursorY moves past all the input's rows while cursorX stays at the input's right edge.
        for (int i = 0; i < count; i++) {
            cursorY += lineHeight + spacing;
        }

        exceptRight = width - padding - cursorX;

        // If the input reaches the right edge, the row ends, which adds one more lineHeight +
        // spacing.
        if (cursorX != padding && exceptRight <= 0) {
            cursorX = padding;
            cursorY += lineHeight + spacing;

            lineHeight = 0;
        }

        applyAlignment(control);

        contentHeight = cursorY + lineHeight;

    }

    /**
     * 已插入换行，计算cursorX,cursorY
     *
     * @param segments  line ranges from breakLines
     * @param rowHeight font size used as row height
     * @return [i]0-x, 1-y (baseline), 2-width
     */
    private int[][] computePositions(List<int[]> segments, int rowHeight) {
        // breakLines always returns at least one entry for non-null text, so segments.get(0) is
        // safe here.
        int len = segments.size();
        int[][] result = new int[len][3];
        int[] firstLine = segments.get(0);
        result[0][0] = cursorX;
        result[0][1] = cursorY + rowHeight;
        result[0][2] = firstLine[2];

        // The line stays on the current row and raises its height, and a line that ends exactly at
        // the right edge ends the row.
        if (1 == len) {  // single line of text
            cursorX += firstLine[2];

            if (lineHeight < rowHeight) {
                lineHeight = rowHeight;
            }

            if (width - padding - cursorX == 0) {
                cursorX = padding;
                cursorY += lineHeight + spacing;
                lineHeight = 0;
            }
        } else {  //  mutil line
            cursorX = padding;

            // If the current row is shorter than this text, the step uses rowHeight so the first
            // line's row is at least rowHeight tall.
            if (lineHeight < rowHeight) {
                // 上一行未填充  resultText:1234567<br>yyyy<br>zz
                cursorY += rowHeight + spacing;
            } else {
                cursorY += lineHeight + spacing;
            }

            lineHeight = rowHeight;

            // Middle lines each start at padding and take one whole row.
            int k = 1;
            for (; k < len - 1; k++) {
                int[] line = segments.get(k);
                result[k][0] = cursorX;
                result[k][1] = cursorY + rowHeight;
                result[k][2] = line[2];

                cursorY += lineHeight + spacing;
            }

            // 2.末行
            if (k == len - 1) {
                int[] line = segments.get(k);
                result[k][0] = cursorX;
                result[k][1] = cursorY + rowHeight;
                result[k][2] = line[2];

                // The last line leaves cursorX after itself, so the next item can continue on the
                // same row.
                cursorX += line[2];
                if (width - padding - cursorX == 0) {
                    cursorX = padding;
                    cursorY += lineHeight + spacing;
                    lineHeight = 0;
                }
            }
        }

        contentHeight = cursorY + lineHeight;

        return result;
    }


    /**
     * Turns each [start, end) range from breakLines into its substring; an empty first range gives
     * "".
     */
    private String[] sliceLines(String text, List<int[]> segments) {
        int len = segments.size();
        String[] arr = new String[len];

        for (int i = 0; i < len; i++) {
            int[] temp = segments.get(i);
            arr[i] = text.substring(temp[0], temp[1]);
        }

        return arr;
    }

    /**
     * Splits text into lines: [0]-start, [1]-end, [2]-width.
     * The first line fills the rest of the current row, the others a whole row.
     */
    private List<int[]> breakLines(String text, boolean bold, int fontSize) {
        if (null == text) {
            return null;
        }
        int totalWidth = width;
        int marginRight = padding;
        int startWidth = cursorX;

        int len = text.length();
        // exceptRight is the room left on the current row, which limits only the first line;
        // exceptWidth is a full row, which limits every later line.
        int exceptRight = totalWidth - marginRight - startWidth;
        int exceptWidth = totalWidth - 2 * marginRight;
        paint.setFakeBoldText(bold);
        paint.setTextSize(fontSize);
        List<int[]> list = new ArrayList<>();
        // The first entry is always present, so the result is never empty. It can end at 0, with
        // width 0, when even the first character does not fit the rest of the row.
        int[] pair = {0, 0, 0};
        list.add(pair);

        int i = 0;
        int everWidth = 0;   // 已存字符字宽总计
        int line;   // index of the line being filled
        // 首行: 本行剩余空间
        while (true) {
            if (i >= len) {
                line = 0;
                break;
            }
            int next = i + 1;
            // 根据字符宽度计算总宽度
            int valueAt = (int) paint.measureText(text, i, next);
            everWidth += valueAt;

            // 超出本行剩余宽度
            if (!exceeds(everWidth, exceptRight)) {
                i = next;
                continue;
            }
            // With exceptRight 40 and characters 15 wide, "abcdefgh" overflows at "c": the first
            // line becomes [0, 2, 30] and the count restarts at 15 for "c".
            pair[1] = i;
            pair[2] = everWidth - valueAt;
            everWidth = valueAt;
            i = next;
            line = 1;
            break;
        }

        // line stays 0 only when the scan ran off the end without overflowing, meaning the
        // whole text fits in the rest of the current row.
        if (line == 0) {
            pair[1] = len;
            pair[2] = everWidth;
        }

        int next;
        // Later lines are measured against a full row; each overflow closes the current line just
        // before character i and carries that character's width into the next line.
        for (; i < len; i = next) {
            next = i + 1;
            // 根据字符宽度计算总宽度
            int valueAt = (int) paint.measureText(text, i, next);
            everWidth += valueAt;

            // 超出整行宽度
            if (exceeds(everWidth, exceptWidth)) {
                int[] ints = list.get(line);
                ints[1] = i;
                ints[2] = everWidth - valueAt;
                line++;
                everWidth = valueAt;
            } else if (line >= list.size()) {
                // the new line starts at the character that overflowed
                int[] temp = new int[3];
                // i has already moved past the character that overflowed, so i - 1 is that
                // character. The entry is added once a following character fits, or after the
                // loop when none follows. Its end and
                // width are set when this line overflows or by the tail step after the loop.
                temp[0] = i - 1;
                list.add(temp);
            }
        }

        // This happens when the character that overflowed was the last one, so no later character
        // created its entry.
        if (line >= list.size()) {
            list.add(new int[]{len - 1, 0, 0});
        }

        // The open last line ends at the text end with the width counted since the last break.
        // Continuing the example, this gives [2, 8, 90].
        if (1 < list.size()) {
            int[] pairTemp = list.get(list.size() - 1);
            pairTemp[1] = len;
            pairTemp[2] = everWidth;
        }

        return list;
    }

    private boolean exceeds(int used, int limit) {
        return used > limit;
    }

    /**
     * Only right (3) and center (2) alignment act, and only when the cursor is mid-row. With width
     * 300, padding 10 and cursorX 210, 80 units are free: right alignment shifts x by 80 and
     * centering by 40. The row then ends, so nothing else joins it.
     */
    private void applyAlignment(ControlElement control) {
        int align = control.getAlign();
        if (3 == align || 2 == align) {
            if (cursorX < width - padding && cursorX != padding) {
                // 过行处理
                if (3 == align) {   // 1.右对齐
                    control.setX(control.getX() + (width - padding - cursorX));
                } else {  // 2.居中对齐
                    control.setX(control.getX() + (width - padding - cursorX) / 2);
                }

                cursorX = padding;
                cursorY += lineHeight + spacing;
                lineHeight = 0;
            }
        }
    }

}
