package app.gif;

/**
 * Told by FrameHandler each time the animation finishes a loop.
 */
public interface FrameListener {
    /**
     * @param loopNumber the number of the loop just completed, counted from 0; always 0 for an
     *                   animation that loops forever (loop count 0)
     */
    void onAnimationCompleted(int loopNumber);
}
