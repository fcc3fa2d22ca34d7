/*
 * Robolectric tests of GifDrawable playback on a small GifInfoHandle with a chosen loop count.
 * Each drawable appends every finished loop's number to loops and reports redraw requests through
 * a callback held by the test. await lets the drawable's worker threads run and moves the main
 * looper on in 50 ms steps until a condition holds. The tests check stopping after the last loop,
 * rewinding, endless play, and a hidden or unstarted drawable.
 */
package app.gif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.droidsonroids.gif.GifInfoHandle;

@RunWith(RobolectricTestRunner.class)
public class GifDrawableTest {
    /**
     * One step of the main looper's clock for each await round.
     */
    static final Duration FRAME = Duration.ofMillis(50);
    final List<Integer> loops = new ArrayList<>();
    int redraws;
    /** Held here because a drawable keeps its callback only weakly. */
    final Drawable.Callback callback = new Drawable.Callback() {
        @Override public void invalidateDrawable(Drawable who) { redraws++; }
        @Override public void scheduleDrawable(Drawable who, Runnable what, long when) { }
        @Override public void unscheduleDrawable(Drawable who, Runnable what) { }
    };

    GifDrawable drawable(int loopCount) {
        GifDrawable drawable = new GifDrawable(new GifInfoHandle(3, 5, loopCount), 4, 4);
        // Each loop end adds its number, so tests compare the whole sequence.
        drawable.listeners.add(loops::add);
        drawable.setCallback(callback);
        return drawable;
    }

    /**
     * Lets other threads work and delivers the main thread's messages until done, moving the
     * main thread's clock on by step each time.
     */
    public static void await(Duration step, BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of a 20 ms sleep each; the assertion after the loop fails the test if
        // done never held.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(step);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void playsEachLoopStopsAtTheEndAndRewinds() throws Exception {
        GifDrawable drawable = drawable(2);
        drawable.start();
        assertTrue(drawable.running);
        // With a loop count of 2 the drawable must stop by itself after the second loop.
        await(FRAME, () -> !drawable.running && loops.size() == 2);
        // Loops are numbered from 0; the last one is stepped back from the loop count.
        assertEquals(Arrays.asList(0, 1), loops);
        // Once playback stops no next frame time remains, so the field holds Long.MIN_VALUE.
        assertEquals(Long.MIN_VALUE, drawable.nextFrameTime);
        assertTrue(redraws > 0);

        // reset rewinds and plays again, reporting the same two loop numbers a second time.
        drawable.reset();
        await(FRAME, () -> loops.size() == 4 && !drawable.running);
        assertEquals(Arrays.asList(0, 1, 0, 1), loops);
    }

    @Test
    public void anEndlessAnimationReportsEveryLoopAsZero() throws Exception {
        // A loop count of 0 plays without end.
        GifDrawable drawable = drawable(0);
        drawable.start();
        await(FRAME, () -> loops.size() >= 4);
        drawable.setVisible(false, false);
        assertEquals(Arrays.asList(0, 0, 0, 0), loops.subList(0, 4));
    }

    @Test
    public void hiddenDrawableRendersOneFrameAndUnstartedOneDoesNotRewind() throws Exception {
        GifDrawable hidden = drawable(0);
        // Hidden before start, the drawable decodes frame 0 but neither advances nor asks for a
        // redraw, though it counts as running.
        hidden.setVisible(false, false);
        redraws = 0;
        hidden.start();
        await(FRAME, () -> GifInfoHandle.getCurrentFrameIndex(hidden.infoHandle.gifInfoPtr) == 0);
        // A further second of main-thread time must still leave it on frame 0.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, GifInfoHandle.getCurrentFrameIndex(hidden.infoHandle.gifInfoPtr));
        assertTrue(hidden.running);
        assertEquals(0, redraws);

        GifDrawable fresh = drawable(1);
        // reset on a drawable never started must not start it. The test waits for an empty task
        // submitted to its executor before checking running.
        fresh.reset();
        fresh.executor.submit(() -> { }).get();
        assertFalse(fresh.running);
    }
}
