// Stand-in for GifInfoHandle, the native GIF renderer of android-gif-drawable, whose members are
// package-private and native in the served package. Only what app.gif calls.
package pl.droidsonroids.gif;

import android.graphics.Bitmap;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for pl.droidsonroids.gif.GifInfoHandle, the native GIF renderer of android-gif-drawable
 * (its members are package-private and native in the served package). A plain stand-in: it decodes
 * no pixels, it plays a frame count of frames, each for a frame delay in ms, for a loop count of
 * loops (0 = forever). Only the members app.gif calls; the static calls take the handle's pointer
 * as the native ones do.
 */
public class GifInfoHandle {
    private static final Map<Long, GifInfoHandle> HANDLES = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT_PTR = new AtomicLong(1);

    public final long gifInfoPtr;
    private final int numberOfFrames;
    private final int frameDelay;
    private final int loopCount;
    /** -1 until the first frame is rendered. */
    private int currentFrameIndex = -1;
    private int currentLoop;

    public GifInfoHandle(int numberOfFrames, int frameDelay, int loopCount) {
        this.numberOfFrames = numberOfFrames;
        this.frameDelay = frameDelay;
        this.loopCount = loopCount;
        gifInfoPtr = NEXT_PTR.getAndIncrement();
        HANDLES.put(gifInfoPtr, this);
    }

    public int getNumberOfFrames() {
        return numberOfFrames;
    }

    /** Renders the next frame; returns the delay until the following one, or -1 once playback has ended. */
    public static long renderFrame(long gifInfoPtr, Bitmap frameBuffer) {
        GifInfoHandle handle = HANDLES.get(gifInfoPtr);
        if (handle.loopCount != 0 && handle.currentLoop >= handle.loopCount) {
            return -1;
        }
        if (++handle.currentFrameIndex == handle.numberOfFrames) {
            handle.currentFrameIndex = 0;
            // An endless animation (loop count 0) counts no loops.
            if (handle.loopCount != 0) {
                handle.currentLoop++;
            }
        }
        // The last frame of the last loop completes the count, as the native renderer does.
        if (handle.currentFrameIndex == handle.numberOfFrames - 1 && handle.loopCount != 0
                && handle.currentLoop + 1 == handle.loopCount) {
            handle.currentLoop = handle.loopCount;
        }
        return handle.frameDelay;
    }

    public static int getCurrentFrameIndex(long gifInfoPtr) {
        return HANDLES.get(gifInfoPtr).currentFrameIndex;
    }

    public static int getCurrentLoop(long gifInfoPtr) {
        return HANDLES.get(gifInfoPtr).currentLoop;
    }

    public static int getLoopCount(long gifInfoPtr) {
        return HANDLES.get(gifInfoPtr).loopCount;
    }

    /** Rewinds to before the first frame; false when nothing was rendered since the start. */
    public static boolean reset(long gifInfoPtr) {
        GifInfoHandle handle = HANDLES.get(gifInfoPtr);
        if (handle.currentFrameIndex < 0) {
            return false;
        }
        handle.currentFrameIndex = -1;
        handle.currentLoop = 0;
        return true;
    }
}
