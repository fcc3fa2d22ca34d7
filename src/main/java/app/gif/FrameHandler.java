/*
 * Delivers frame events to a GifDrawable on the main thread: redraw requests, and loop-completion
 * callbacks to its listeners.
 */
package app.gif;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class FrameHandler extends Handler {
    public final WeakReference<GifDrawable> drawableRef;

    public FrameHandler(GifDrawable drawable) {
        super(Looper.getMainLooper());
        // The weak reference keeps queued messages from holding the drawable alive; once it is
        // collected, messages are dropped.
        drawableRef = new WeakReference<>(drawable);
    }

    @Override
    public void handleMessage(Message msg) {
        final GifDrawable drawable = drawableRef.get();
        if(drawable == null) {
            return;
        }

        // -1 requests a redraw; any other value is the number of a completed loop
        if (msg.what == -1) {
            drawable.invalidateSelf();
        } else {
            for (FrameListener listener : drawable.listeners) {
                listener.onAnimationCompleted(msg.what);
            }
        }
    }
}
