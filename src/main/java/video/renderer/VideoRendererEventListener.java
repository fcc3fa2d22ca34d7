/*
 * Declares argument-free video renderer callbacks and a nested EventDispatcher that posts tasks to
 * a Handler. dispatchVideoSizeChanged posts a VideoSizeChangedTask, which calls onVideoSizeChanged
 * on the handler's thread.
 */
package video.renderer;

import android.os.Handler;

import java.util.Objects;

public interface VideoRendererEventListener {
   void onVideoEnabled();
   void onVideoDecoderInitialized();
   void onVideoInputFormatChanged();
   void onDroppedFrames();
   void onRenderedFirstFrame();
   void onVideoDecoderReleased();
   void onVideoSizeChanged();

  /** Dispatches events to a {@link VideoRendererEventListener}. */
  final class EventDispatcher {

    public final VideoRendererEventListener listener;
    public final Handler handler;

    public EventDispatcher(Handler handler, VideoRendererEventListener listener) {
      // A null listener leaves handler null, which turns dispatch into a no-op; a non-null
      // listener requires a non-null handler.
      this.handler = listener != null ? Objects.requireNonNull(handler) : null;
      this.listener = listener;
    }

    /** Invokes {@link VideoRendererEventListener#onVideoSizeChanged()}. */
    public void dispatchVideoSizeChanged(
        int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
      if (handler != null) {
        handler.post(new VideoSizeChangedTask(this, width, height, unappliedRotationDegrees, pixelWidthHeightRatio));
      }
    }

  }
}
