/*
 * Picks display colors and label drawables for keys. Colors come from the color_factory resource
 * array, reloaded on every pick into a static field: pickColorByKey hashes the key into it when
 * hash picking is on and otherwise draws a random index, and pickRandomColor can avoid repeating
 * the previous index. The three drawable getters each hash a key into one of eight selectors, so a
 * given key maps to the same drawable every time.
 */
package jb.activity.mbook.utils;

import android.content.Context;

import java.util.Random;

import jb.activity.mbook.R;

public class ThemeColorPicker {
    private static ThemeColorPicker instance = new ThemeColorPicker();
    private static int[] colorArray;
    /**
     * Shared across calls and starting at 0, so the first avoid-repeat draw also steers away from
     * index 0.
     */
    private static int lastColorIndex;

    private Random random;
    /**
     * Chooses hashing over random in pickColorByKey; with hashing, a key gets the same color each
     * time.
     */
    private boolean hashPickEnabled = true;

    private int[] introLabelDrawables = {
            R.drawable.mb_book_introduction_label_selector1,
            R.drawable.mb_book_introduction_label_selector2,
            R.drawable.mb_book_introduction_label_selector3,
            R.drawable.mb_book_introduction_label_selector4,
            R.drawable.mb_book_introduction_label_selector5,
            R.drawable.mb_book_introduction_label_selector6,
            R.drawable.mb_book_introduction_label_selector7,
            R.drawable.mb_book_introduction_label_selector8
    };
    private int[] labelBgDrawables = {
            R.drawable.mb_bookist_label_item_bg_selector1,
            R.drawable.mb_bookist_label_item_bg_selector2,
            R.drawable.mb_bookist_label_item_bg_selector3,
            R.drawable.mb_bookist_label_item_bg_selector4,
            R.drawable.mb_bookist_label_item_bg_selector5,
            R.drawable.mb_bookist_label_item_bg_selector6,
            R.drawable.mb_bookist_label_item_bg_selector7,
            R.drawable.mb_bookist_label_item_bg_selector8
    };

    private int[] labelItemDrawables = {
            R.drawable.mb_bookist_label_item_selector1,
            R.drawable.mb_bookist_label_item_selector2,
            R.drawable.mb_bookist_label_item_selector3,
            R.drawable.mb_bookist_label_item_selector4,
            R.drawable.mb_bookist_label_item_selector5,
            R.drawable.mb_bookist_label_item_selector6,
            R.drawable.mb_bookist_label_item_selector7,
            R.drawable.mb_bookist_label_item_selector8
    };

    private ThemeColorPicker() {

    }

    public static ThemeColorPicker getInstance() {
        if (instance == null)
            instance = new ThemeColorPicker();

        return instance;
    }

    public int pickColorByKey(Context context, String key) {
        // Reloaded on each call, so a changed resource array or configuration is picked up;
        // hashColor and randomColor read this field.
        colorArray = context.getResources().getIntArray(R.array.color_factory);

        if (hashPickEnabled) {
            return hashColor(colorArray, key);
        }

        return randomColor(colorArray, colorArray.length);
    }

    public int pickRandomColor(Context context, boolean avoidRepeat) {
        colorArray = context.getResources().getIntArray(R.array.color_factory);

        if (random == null)
            random = new Random();

        int index = random.nextInt(colorArray.length);
        if (avoidRepeat) {
            // A repeat moves to the next index and wraps to 0 past the end: with 5 colors, last
            // index 4 and a draw of 4 gives 5, then 0. With one color the repeat can't be avoided.
            if (index == lastColorIndex) {
                index++;

                if (index >= colorArray.length) {
                    index -= index;
                    index -= index;
                }
            }
        }

        lastColorIndex = index;
        return colorArray[index];
    }

    private int hashColor(int[] sourceArray, String key) {

        // Taking the remainder before Math.abs keeps the index in range: a hash of -7 with 5
        // colors gives -2, then 2.
        int index = Math.abs(key.hashCode() % colorArray.length);

        return colorArray[index];
    }

    private int randomColor(int[] sourceArray, int minIndexInclusive) {
        if (random == null)
            random = new Random();

        // nextInt's bound is exclusive, so passing the array length covers every index.
        int index = random.nextInt(minIndexInclusive);

        return colorArray[index];
    }

    public int getIntroLabelDrawable(String key) {
        // A null key gets the first drawable; otherwise the same key always maps to the same one
        // of the eight.
        if (key == null)
            return introLabelDrawables[0];

        int index = Math.abs(key.hashCode() % introLabelDrawables.length);

        return introLabelDrawables[index];

    }

    public int getLabelBgDrawable(String key) {
        if (key == null)
            return labelBgDrawables[0];

        int index = Math.abs(key.hashCode() % labelBgDrawables.length);

        return labelBgDrawables[index];

    }

    public int getLabelItemDrawable(String key) {
        if (key == null)
            return labelItemDrawables[0];

        int index = Math.abs(key.hashCode() % labelItemDrawables.length);

        return labelItemDrawables[index];
    }
}
