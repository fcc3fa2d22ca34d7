package app.gif;

/**
 * A task for the drawable's executor: running it does the subclass's work.
 */
public abstract class GifTask implements Runnable {
    public final GifDrawable drawable;

    public GifTask(GifDrawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public final void run() {
        doWork();
    }

    public abstract void doWork();
}
