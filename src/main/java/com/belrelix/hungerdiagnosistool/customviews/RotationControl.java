package com.belrelix.hungerdiagnosistool.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A dial turned by dragging a finger around its centre. The dial's angle is its view rotation, 0 to
 * 359 degrees clockwise, and every change of the whole-degree angle goes to the RotationListener.
 * Its look is the image or background the layout gives it.
 */
public class RotationControl extends ImageView {

    public interface RotationListener {
        void onAngleChanged(int angle);
    }

    private RotationListener rotationListener;
    // Finger angle and dial rotation when the drag began; a move turns the dial by the difference.
    private float startTouchAngle;
    private float startRotation;

    public RotationControl(Context context) {
        super(context);
    }

    public RotationControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RotationControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setRotationListener(RotationListener listener) {
        this.rotationListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keep a scrolling parent from taking over the drag.
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(true);
                startTouchAngle = touchAngle(event);
                startRotation = getRotation();
                return true;
            case MotionEvent.ACTION_MOVE:
                int oldAngle = (int) getRotation();
                float rotation = (startRotation + touchAngle(event) - startTouchAngle) % 360;
                if (rotation < 0)
                    rotation += 360;
                int angle = ((int) rotation) % 360;
                setRotation(rotation);
                if (angle != oldAngle && rotationListener != null)
                    rotationListener.onAngleChanged(angle);
                return true;
            default:
                return true;
        }
    }

    /**
     * Angle of the finger around the centre, clockwise from 12 o'clock. The event comes in the
     * turned view's own coordinates, so the current rotation is added to get the screen angle.
     */
    private float touchAngle(MotionEvent event) {
        double dx = event.getX() - getWidth() / 2f;
        double dy = event.getY() - getHeight() / 2f;
        return (float) Math.toDegrees(Math.atan2(dx, -dy)) + getRotation();
    }
}
