package app.motion;

import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.a_2;

import app.motion.f_2;

public class ProgressHelper extends a_2 implements f_2.c_2 {

    public boolean keepOnTop;
    public View[] mappedViews;

    /**
     * Both flags stay false unless the layout attributes read in i set them.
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
    public void a(f_2 motionLayout, int startId, int endId, float progress) {

    }

    @Override
    public void b(f_2 motionLayout, int startId, int endId) {
    }

    public void setProgress(float progress){
        this.progress=progress;
        if (f > 0) {
            ConstraintLayout parent = (ConstraintLayout) getParent();
            if (k == null || k.length != f) {
                k = new View[f];
            }
            for (int i = 0; i < f; i++) {
                int id = e[i];
                k[i] = parent.e(id);
            }
            mappedViews = k;
            for (int i = 0; i < f; i++) {
                View view = mappedViews[i];

            }

        } else {
            ViewGroup parent = (ViewGroup) getParent();
            int count = parent.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = parent.getChildAt(i);
                if (child instanceof ProgressHelper) {
                    continue;
                }

            }
        }

    }

    @Override
    public void i(AttributeSet attrs) {
        super.i(attrs);
        // With null attrs the flags keep their field defaults.
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, t.e_2.h);
            int N = a.getIndexCount();
            for (int i = 0; i < N; i++) {
                int attr = a.getIndex(i);
                // Index 1 of the styleable maps to animateOnLoad and index 0 to keepOnTop. These
                // must match the attribute order in t.e_2.h.
                if (attr == 1) {
                    // The current value is the fallback, so an attribute absent from the layout
                    // leaves the flag unchanged.
                    animateOnLoad = a.getBoolean(attr, animateOnLoad);
                } else if (attr == 0) {
                    keepOnTop = a.getBoolean(attr, keepOnTop);
                }
            }
            // The TypedArray is handed back to Android for reuse and must not be read after this.
            a.recycle();
        }
    }
}
