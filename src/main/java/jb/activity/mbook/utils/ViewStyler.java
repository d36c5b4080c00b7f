/*
 * Builds state-dependent backgrounds and text colors for views in code. Both methods return
 * silently on a null context or view, and catch and log exceptions.
 */
package jb.activity.mbook.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.TextView;

public class ViewStyler {
    /**
     * 设置一个view的圆角背景.（正常区域与点按区域的圆角）
     */
    public static void setRoundedBackground(Context context, View target, int borderColor, float radius) {
        if (context == null || target == null)
            return;
        if (radius < 0)
            return;
        try {
            GradientDrawable normal = new GradientDrawable();
            GradientDrawable pressed = new GradientDrawable();

            StateListDrawable background = new StateListDrawable();

            normal.setCornerRadius(radius);
            // A 1 px border in the given color; the normal fill is transparent and the pressed
            // fill uses the border color, so a press fills the shape.
            normal.setStroke(1, borderColor);
            normal.setColor(context.getResources().getColor(android.R.color.transparent));

            pressed.setCornerRadius(radius);
            pressed.setStroke(1, borderColor);
            pressed.setColor(borderColor);

            // StateListDrawable uses the first matching state, and an empty state set matches
            // everything, so the pressed entry is added first; reversed, it would never show.
            background.addState(new int[] { android.R.attr.state_pressed }, pressed);
            background.addState(new int[] {}, normal);

            target.setBackgroundDrawable(background);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void setTextColorState(Context context, TextView target, int normal, int pressed) {
        if (context == null || target == null)
            return;

        try {
            // Colors line up with states by index: pressed at 0, default at 1. As with the
            // background, the empty default set must come last or it would match every state.
            int[] color = new int[] {pressed, normal};
            int[][] states = new int[2][];
            states[0] = new int[] { android.R.attr.state_pressed };    //按下
            states[1] = new int[] {};                                        //默认

            ColorStateList colorList = new ColorStateList(states, color);
            target.setTextColor(colorList);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
