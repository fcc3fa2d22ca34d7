/*
 * Rewinds the owner GIF under its handle lock, and restarts the owner's playback only when the
 * native reset reports success.
 */
package app.gif;

import pl.droidsonroids.gif.GifInfoHandle;

public class GifRewindTask extends GifTask {

    public GifRewindTask(GifDrawable owner, GifDrawable drawable) {
        super(drawable);
        this.owner = owner;
    }

    public final GifDrawable owner;
    @Override
    public void doWork() {
        GifInfoHandle handle = owner.infoHandle;
        boolean reset;
        synchronized (handle) {
            reset = GifInfoHandle.reset(handle.gifInfoPtr);
        }
        if (reset) {
            owner.start();
        }
    }
}
