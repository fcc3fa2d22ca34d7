package video.renderer;

import com.google.android.exoplayer2.util.Util;

/**
 * Runnable that calls the dispatcher listener's onDroppedFrames when run.
 */
public final class DroppedFramesTask implements Runnable {

  public final VideoRendererEventListener.EventDispatcher dispatcher;

  public DroppedFramesTask(
      VideoRendererEventListener.EventDispatcher dispatcher1,
      int i,
      long j) {
    dispatcher = dispatcher1;
  }

  @Override
  public final void run() {
    // Assumes the dispatcher was built with a non-null listener.
    VideoRendererEventListener videoRendererEventListener = dispatcher.listener;
    int i = Util.SDK_INT;
    videoRendererEventListener.onDroppedFrames();
  }
}
