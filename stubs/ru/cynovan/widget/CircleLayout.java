/*
 * Stand-in for the CircleLayout widget library (package ru.cynovan.widget, served by no
 * registry): a ViewGroup that places its visible children evenly on a circle, in the ring
 * between the inner radius and its own edge.
 */
package ru.cynovan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class CircleLayout extends ViewGroup {

    private int innerRadius;
    // Degrees, clockwise from 3 o'clock, where the first child's slice begins.
    private float angleOffset;

    public CircleLayout(Context context) {
        super(context);
    }

    public CircleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setInnerRadius(int innerRadius) {
        this.innerRadius = innerRadius;
        requestLayout();
    }

    public void setAngleOffset(float angleOffset) {
        this.angleOffset = angleOffset;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    /**
     * The circle is split into one equal slice per visible child, going clockwise from the angle
     * offset; each child is centred in its slice, halfway between the inner radius and the edge.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = 0;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getVisibility() != GONE)
                count++;
        }
        if (count == 0)
            return;

        int width = r - l - getPaddingLeft() - getPaddingRight();
        int height = b - t - getPaddingTop() - getPaddingBottom();
        float centerX = getPaddingLeft() + width / 2f;
        float centerY = getPaddingTop() + height / 2f;
        float radius = (innerRadius + Math.min(width, height) / 2f) / 2f;
        float slice = 360f / count;

        int n = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE)
                continue;
            double angle = Math.toRadians(angleOffset + (n + 0.5f) * slice);
            int x = Math.round(centerX + radius * (float) Math.cos(angle));
            int y = Math.round(centerY + radius * (float) Math.sin(angle));
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            child.layout(x - w / 2, y - h / 2, x - w / 2 + w, y - h / 2 + h);
            n++;
        }
    }
}
