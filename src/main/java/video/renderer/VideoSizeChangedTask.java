/*
 * Runnable posted by dispatchVideoSizeChanged; running it calls the listener's onVideoSizeChanged
 * without the size values.
 */
package video.renderer;

public final class VideoSizeChangedTask implements Runnable {

  public final VideoRendererEventListener.EventDispatcher dispatcher;

  public VideoSizeChangedTask(
      VideoRendererEventListener.EventDispatcher dispatcher,
      int width,
      int height,
      int unappliedRotationDegrees,
      float pixelWidthHeightRatio) {
    this.dispatcher = dispatcher;
  }

  @Override
  public final void run() {
    dispatcher.listener.onVideoSizeChanged();
  }
}
