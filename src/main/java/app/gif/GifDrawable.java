package app.gif;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import pl.droidsonroids.gif.GifInfoHandle;

/**
 * A drawable showing the frames of a GIF. FrameRenderTask renders each frame into the bitmap on
 * FrameExecutor, and FrameHandler redraws and tells the listeners of each completed loop.
 */
public class GifDrawable extends Drawable {
    public final GifInfoHandle infoHandle;
    public final Bitmap bitmap;
    public final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    public final ScheduledThreadPoolExecutor executor = FrameExecutor.SingletonHolder.INSTANCE;
    public final FrameHandler frameHandler = new FrameHandler(this);
    public final FrameRenderTask renderTask = new FrameRenderTask(this);
    public final ConcurrentLinkedQueue<FrameListener> listeners = new ConcurrentLinkedQueue<>();
    public volatile boolean running;
    public volatile boolean paused;
    public volatile long nextFrameTime = Long.MIN_VALUE;
    public ScheduledFuture<?> scheduledFuture;

    public GifDrawable(GifInfoHandle infoHandle, int width, int height) {
        this.infoHandle = infoHandle;
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    /** Starts playback from the current frame; does nothing while already running. */
    public void start() {
        synchronized (this) {
            if (running) {
                return;
            }
            running = true;
        }
        if (scheduledFuture != null) {
            scheduledFuture.cancel(false);
        }
        scheduledFuture = executor.schedule(renderTask, 0, TimeUnit.MILLISECONDS);
    }

    /** Rewinds to the first frame; GifRewindTask restarts playback when the rewind succeeds. */
    public void reset() {
        executor.execute(new GifRewindTask(this, this));
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawBitmap(bitmap, null, getBounds(), paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
