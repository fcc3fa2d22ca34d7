package video.renderer;

import com.google.android.exoplayer2.util.Util;

/**
 * Posted by EventDispatcher.dispatchVideoSizeChanged. When run, it calls the listener's
 * onVideoSizeChanged without arguments.
 */
public final class VideoSizeChangedTask implements Runnable {

  public final VideoRendererEventListener.EventDispatcher dispatcher;

  public VideoSizeChangedTask(
      VideoRendererEventListener.EventDispatcher eventDispatcher,
      int i,
      int i2,
      int i4,
      float f) {
    this.dispatcher = eventDispatcher;
  }

  @Override
  public final void run() {
    VideoRendererEventListener videoRendererEventListener = dispatcher.listener;
    int i = Util.SDK_INT;
    videoRendererEventListener.onVideoSizeChanged();
  }
}
