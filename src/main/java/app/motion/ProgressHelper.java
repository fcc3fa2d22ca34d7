/*
 * Extends ConstraintHelper as a MotionLayout transition listener that keeps a progress value and
 * reads two boolean attributes from its layout. setProgress stores the value. When the helper
 * references views, it then resolves each referenced id to a view of the parent ConstraintLayout;
 * otherwise it walks the parent's children and skips other ProgressHelper instances. init runs the
 * base parsing before reading the flags.
 */
package app.motion;

import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintHelper;

import androidx.constraintlayout.motion.widget.MotionLayout;

public class ProgressHelper extends ConstraintHelper implements MotionLayout.TransitionListener {

    public boolean keepOnTop;
    /**
     * Cache of the views for mIds. It is reallocated only when its length no longer equals mCount
     * and is refilled on each setProgress call.
     */
    public View[] mappedViews;

    /**
     * Both flags stay false unless the layout attributes read in init set them.
     */
    public boolean animateOnLoad = false;

    public float progress;

    protected ProgressHelper() {
        super(null);
    }

    public float getProgress() {
        return progress;
    }

    @Override
    public void onTransitionChange(MotionLayout motionLayout, int startId, int endId, float progress) {

    }

    @Override
    public void onTransitionStarted(MotionLayout motionLayout, int startId, int endId) {
    }

    @Override
    public void onTransitionCompleted(MotionLayout motionLayout, int currentId) {
    }

    @Override
    public void onTransitionTrigger(MotionLayout motionLayout, int triggerId, boolean positive, float progress) {
    }

    public void setProgress(float progress){
        this.progress=progress;
        // mCount and mIds are ConstraintHelper's list of referenced view ids; a count of zero
        // means none were given, so the other branch walks all siblings.
        if (mCount > 0) {
            // The cast requires the helper to sit directly inside a ConstraintLayout, which
            // getViewById needs.
            ConstraintLayout parent = (ConstraintLayout) getParent();
            if (mappedViews == null || mappedViews.length != mCount) {
                mappedViews = new View[mCount];
            }
            for (int i = 0; i < mCount; i++) {
                int id = mIds[i];
                // An id that is not a child of the parent gives null, leaving that slot empty.
                mappedViews[i] = parent.getViewById(id);
            }
            for (int i = 0; i < mCount; i++) {
                View view = mappedViews[i];

            }

        } else {
            ViewGroup parent = (ViewGroup) getParent();
            int count = parent.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = parent.getChildAt(i);
                // Other helpers of this type are siblings too and are passed over.
                if (child instanceof ProgressHelper) {
                    continue;
                }

            }
        }

    }

    @Override
    public void init(AttributeSet attrs) {
        // super.init runs first so ConstraintHelper still parses its own attributes, such as the
        // referenced ids.
        super.init(attrs);
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, androidx.constraintlayout.widget.R.styleable.MotionHelper);
            int N = a.getIndexCount();
            for (int i = 0; i < N; i++) {
                int attr = a.getIndex(i);
                // Index 1 of the styleable maps to animateOnLoad and index 0 to keepOnTop. These
                // must match the attribute order in R.styleable.MotionHelper.
                if (attr == 1) {
                    animateOnLoad = a.getBoolean(attr, animateOnLoad);
                } else if (attr == 0) {
                    keepOnTop = a.getBoolean(attr, keepOnTop);
                }
            }
            // recycle returns the TypedArray to the framework, so it must not be read afterwards.
            a.recycle();
        }
    }
}
