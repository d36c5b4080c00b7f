/*
 * RelativeLayout subclass that only forwards the three standard constructors and adds no behavior;
 * the AttributeSet forms let XML inflate it.
 */
package com.obvino.feeList;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class TestLayout extends RelativeLayout {

    public TestLayout(Context context){
        super(context);
    }

    public TestLayout(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public TestLayout(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }
}
