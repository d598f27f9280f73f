/*
 * Each move rebuilds the image matrix from the one saved at gesture start plus the total finger
 * change since then, so small errors never accumulate. A second finger switches to midpoint-based
 * move, scale and turn; lifting one re-anchors dragging on the finger left.
 */
package com.prisanex.photobg.tupetemplate.helper;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Image view whose picture the user drags with one finger and, while SCALE_ENABLED, scales and
 * turns with two (around the point between the fingers).
 */
public class RDSImageView extends ImageView {

    /**
     * Read only when a second finger lands, so clearing it does not end a two-finger gesture
     * already under way.
     */
    public boolean SCALE_ENABLED = true;

    private final Matrix mMatrix = new Matrix();
    // Matrix and finger positions when the current gesture started.
    private final Matrix mStartMatrix = new Matrix();
    /**
     * mStartDistance is kept at least 1 so the scale division never divides by zero.
     */
    private float mStartX, mStartY, mStartDistance, mStartAngle;
    private boolean mTwoFingers = false;

    public RDSImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    /** Places a new picture at its own size, centred on a screenWidth x screenHeight screen. */
    public void Reset(int imageWidth, int imageHeight, int screenWidth, int screenHeight) {
        // Replaces any scale or turn; e.g. an 800x600 picture on 1080x1920 goes to (140, 660).
        mMatrix.setTranslate((screenWidth - imageWidth) / 2f, (screenHeight - imageHeight) / 2f);
        setImageMatrix(mMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTwoFingers = false;
                startGesture(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (SCALE_ENABLED && event.getPointerCount() == 2) {
                    mTwoFingers = true;
                    startGesture(event);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left on the screen goes on dragging from where it is.
                mTwoFingers = false;
                // With two fingers down, the one not lifting has index 1 or 0.
                int left = event.getActionIndex() == 0 ? 1 : 0;
                mStartMatrix.set(mMatrix);
                mStartX = event.getX(left);
                mStartY = event.getY(left);
                break;
            case MotionEvent.ACTION_MOVE:
                mMatrix.set(mStartMatrix);
                if (mTwoFingers && event.getPointerCount() >= 2) {
                    float scale = distance(event) / mStartDistance;
                    float midX = (event.getX(0) + event.getX(1)) / 2;
                    float midY = (event.getY(0) + event.getY(1)) / 2;
                    // Translate first, then scale and turn about the new midpoint, so the point
                    // under the fingers stays under them; fingers moving from 100 to 200 px apart
                    // give scale 2.
                    mMatrix.postTranslate(midX - mStartX, midY - mStartY);
                    mMatrix.postScale(scale, scale, midX, midY);
                    mMatrix.postRotate(angle(event) - mStartAngle, midX, midY);
                } else if (!mTwoFingers) {
                    mMatrix.postTranslate(event.getX() - mStartX, event.getY() - mStartY);
                }
                setImageMatrix(mMatrix);
                break;
        }
        // Returning true claims the whole gesture, so move and pointer events keep arriving.
        return true;
    }

    private void startGesture(MotionEvent event) {
        mStartMatrix.set(mMatrix);
        if (mTwoFingers) {
            mStartX = (event.getX(0) + event.getX(1)) / 2;
            mStartY = (event.getY(0) + event.getY(1)) / 2;
            mStartDistance = Math.max(1f, distance(event));
            mStartAngle = angle(event);
        } else {
            mStartX = event.getX();
            mStartY = event.getY();
        }
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private static float angle(MotionEvent event) {
        // Degrees of the line from finger 0 to finger 1; a jump across ±180, e.g. 179 to -179,
        // turns by -358, which draws the same as +2.
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
