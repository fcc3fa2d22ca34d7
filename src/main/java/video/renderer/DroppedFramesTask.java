/*
 * Runnable that, when run, tells the dispatcher's listener that frames were dropped, passing no
 * details.
 */
package video.renderer;

public final class DroppedFramesTask implements Runnable {

  public final VideoRendererEventListener.EventDispatcher dispatcher;

  public DroppedFramesTask(
      VideoRendererEventListener.EventDispatcher dispatcher,
      int droppedFrameCount,
      long elapsedMs) {
    this.dispatcher = dispatcher;
  }

  @Override
  public final void run() {
    dispatcher.listener.onDroppedFrames();
  }
}
