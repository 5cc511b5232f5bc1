/*
 * Stand-in for the TypefaceTextView widget library (not served by any registry): a TextView that
 * takes its typeface from the asset path given by its customTypeface attribute, read through the
 * library's R (com.mobsandgeeks.ui.R) whose attribute id res/values/public.xml keeps.
 */
package com.mobsandgeeks.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TypefaceTextView extends TextView {

    public TypefaceTextView(Context context) {
        super(context);
    }

    public TypefaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TypefaceTextView);
        String path = a.getString(R.styleable.TypefaceTextView_customTypeface);
        a.recycle();
        if (path != null && !isInEditMode()) {
            setTypeface(Typeface.createFromAsset(context.getAssets(), path));
        }
    }
}
