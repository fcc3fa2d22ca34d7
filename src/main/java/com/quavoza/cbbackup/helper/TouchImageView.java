package com.quavoza.cbbackup.helper;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

import app.chat.ZoomTouchListener;

/**
 * An image view that fits its picture on screen, zooms it with a pinch between its minimum and
 * maximum scale and pans it with one finger (through ZoomTouchListener). mode is 0 at rest, 1 while
 * dragging and 2 while pinching.
 */
public class TouchImageView extends AppCompatImageView {

    public Matrix matrix = new Matrix();
    public int mode = 0;
    public PointF last = new PointF();
    public PointF start = new PointF();
    public float minScale = 1f;
    public float maxScale = 3f;
    public float saveScale = 1f;
    public int viewWidth, viewHeight;
    public float origWidth, origHeight;
    public ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        super.setClickable(true);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        setImageMatrix(matrix);
        setScaleType(ScaleType.MATRIX);
        setOnTouchListener(new ZoomTouchListener(this));
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            mode = 2;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scaleFactor = detector.getScaleFactor();
            float origScale = saveScale;
            saveScale *= scaleFactor;
            // The scale stays between minScale and maxScale; the factor applied is cut to match.
            if (saveScale > maxScale) {
                saveScale = maxScale;
                scaleFactor = maxScale / origScale;
            } else if (saveScale < minScale) {
                saveScale = minScale;
                scaleFactor = minScale / origScale;
            }
            // While the picture fits the view it scales about the centre, else about the fingers.
            if (origWidth * saveScale <= viewWidth || origHeight * saveScale <= viewHeight)
                matrix.postScale(scaleFactor, scaleFactor, viewWidth / 2f, viewHeight / 2f);
            else
                matrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
            fixTranslation();
            setImageMatrix(matrix);
            invalidate();
            return true;
        }
    }

    /**
     * Moves the picture back so that no empty space shows beside a side larger than the view, and
     * a side smaller than the view stays inside it.
     */
    public void fixTranslation() {
        float[] m = new float[9];
        matrix.getValues(m);
        float fixTransX = fixTrans(m[Matrix.MTRANS_X], viewWidth, origWidth * saveScale);
        float fixTransY = fixTrans(m[Matrix.MTRANS_Y], viewHeight, origHeight * saveScale);
        if (fixTransX != 0 || fixTransY != 0)
            matrix.postTranslate(fixTransX, fixTransY);
    }

    private float fixTrans(float trans, float viewSize, float contentSize) {
        float minTrans, maxTrans;
        if (contentSize <= viewSize) {
            minTrans = 0;
            maxTrans = viewSize - contentSize;
        } else {
            minTrans = viewSize - contentSize;
            maxTrans = 0;
        }
        if (trans < minTrans)
            return -trans + minTrans;
        if (trans > maxTrans)
            return -trans + maxTrans;
        return 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        // An unzoomed picture is fitted and centred; a zoomed one keeps its place.
        if (saveScale == 1) {
            Drawable drawable = getDrawable();
            if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0)
                return;
            int bmWidth = drawable.getIntrinsicWidth();
            int bmHeight = drawable.getIntrinsicHeight();
            float scale = Math.min((float) viewWidth / bmWidth, (float) viewHeight / bmHeight);
            matrix.setScale(scale, scale);
            float redundantX = viewWidth - scale * bmWidth;
            float redundantY = viewHeight - scale * bmHeight;
            matrix.postTranslate(redundantX / 2, redundantY / 2);
            origWidth = viewWidth - redundantX;
            origHeight = viewHeight - redundantY;
            setImageMatrix(matrix);
        }
        fixTranslation();
    }
}
