/*
 * Renders the next GIF frame into the drawable's bitmap on the executor thread, then reschedules
 * itself by the delay the native render returns. It also posts redraw and loop-completion messages
 * to the drawable's main-thread handler. Every native call locks the drawable's GifInfoHandle so
 * it cannot overlap other users of the same handle.
 */
package app.gif;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

import pl.droidsonroids.gif.GifInfoHandle;

public class FrameRenderTask extends GifTask {
    public FrameRenderTask(GifDrawable drawable) {
        super(drawable);
    }

    @Override
    public void doWork() {
        GifInfoHandle renderHandle = this.drawable.infoHandle;
        Bitmap bitmap = this.drawable.bitmap;
        long nextFrameRenderDelay;
        synchronized (renderHandle) {
            nextFrameRenderDelay = GifInfoHandle.renderFrame(renderHandle.gifInfoPtr, bitmap);
        }
        // A negative delay stops playback: running is cleared and the task is not rescheduled.
        if (nextFrameRenderDelay >= 0L) {
            this.drawable.nextFrameTime = SystemClock.uptimeMillis() + nextFrameRenderDelay;
            if (this.drawable.isVisible() && this.drawable.running && !this.drawable.paused) {
                // Removing first keeps at most one queued copy of this task.
                this.drawable.executor.remove(this);
                this.drawable.scheduledFuture = this.drawable.executor.schedule(this, nextFrameRenderDelay, TimeUnit.MILLISECONDS);
            }

            if (!this.drawable.listeners.isEmpty()) {
                GifInfoHandle frameHandle = this.drawable.infoHandle;
                int currentFrameIndex;
                synchronized (frameHandle) {
                    currentFrameIndex = GifInfoHandle.getCurrentFrameIndex(frameHandle.gifInfoPtr);
                }
                // Only the last frame counts as a completed loop, and the message waits until
                // nextFrameTime.
                if (currentFrameIndex == this.drawable.infoHandle.getNumberOfFrames() - 1) {
                    Handler frameHandler = this.drawable.frameHandler;
                    GifInfoHandle loopHandle = this.drawable.infoHandle;
                    int currentLoop;
                    synchronized (loopHandle) {
                        currentLoop = GifInfoHandle.getCurrentLoop(loopHandle.gifInfoPtr);
                    }
                    if (currentLoop != 0) {
                        GifInfoHandle countHandle = this.drawable.infoHandle;
                        int loopCount;
                        synchronized (countHandle) {
                            loopCount = GifInfoHandle.getLoopCount(countHandle.gifInfoPtr);
                        }
                        // Example: loopCount 3 with currentLoop 3 sends 2, while currentLoop 0 is
                        // sent unchanged.
                        if (currentLoop >= loopCount) {
                            --currentLoop;
                        }
                    }

                    frameHandler.sendEmptyMessageAtTime(currentLoop, this.drawable.nextFrameTime);
                }
            }
        } else {
            this.drawable.nextFrameTime = Long.MIN_VALUE;
            this.drawable.running = false;
        }

        // hasMessages coalesces redraws; time 0 is already past, so the redraw is delivered at the
        // next chance.
        if (this.drawable.isVisible() && !this.drawable.frameHandler.hasMessages(-1)) {
            this.drawable.frameHandler.sendEmptyMessageAtTime(-1, 0L);
        }

    }
}
