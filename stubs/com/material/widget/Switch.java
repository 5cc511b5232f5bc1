/*
 * Stand-in for the material Switch widget library (not served by any registry): an on/off switch
 * that a tap toggles, drawn as a rounded track with a round thumb (green and right when on, grey
 * and left when off). isChecked and setChecked come from CompoundButton.
 */
package com.material.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

public class Switch extends CompoundButton {

    private static final int TRACK_ON = 0xFF8BC34A;
    private static final int TRACK_OFF = 0xFFBDBDBD;
    private static final int THUMB_ON = 0xFF388E3C;
    private static final int THUMB_OFF = 0xFFFAFAFA;
    private static final int THUMB_EDGE = 0xFF757575;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();

    public Switch(Context context) {
        this(context, null);
    }

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setFocusable(true);
        setBackground(null);
        setButtonDrawable(null);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int w = (int) (52 * density) + getPaddingLeft() + getPaddingRight();
        int h = (int) (30 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float height = bottom - top;
        float radius = height / 2f;
        float inset = height / 6f;

        track.set(left, top + inset, right, bottom - inset);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(isChecked() ? TRACK_ON : TRACK_OFF);
        canvas.drawRoundRect(track, radius - inset, radius - inset, paint);

        float cx = isChecked() ? right - radius : left + radius;
        float cy = top + radius;
        paint.setColor(isChecked() ? THUMB_ON : THUMB_OFF);
        canvas.drawCircle(cx, cy, radius - 1, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(THUMB_EDGE);
        canvas.drawCircle(cx, cy, radius - 1, paint);
    }
}
