package video.renderer;

import java.util.Objects;

import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.util.Util;

/**
 * Delivers one of two listener events on whichever thread runs it.
 */
public final class DispatchTask implements Runnable {

  public final int type;

  public final VideoRendererEventListener.EventDispatcher dispatcher;

  public final DecoderCounters eventSink;

  public DispatchTask(
      VideoRendererEventListener.EventDispatcher dispatcher1,
      DecoderCounters eventSink1,
      int i) {
      this.type = i;
      this.dispatcher = dispatcher1;
      this.eventSink = eventSink1;
  }

  @Override
  public final void run() {
    // Type 0 reports an input format change. Any other value reports the first rendered frame.
    switch(this.type) {
      case 0: {
        VideoRendererEventListener.EventDispatcher dispatcher1 = dispatcher;
        DecoderCounters eventSink1 = this.eventSink;
            // Throws NullPointerException if no dispatcher was given.
            Objects.requireNonNull(dispatcher1);

            // The event sink is flushed before the listener is told of the new input format.
            eventSink1.ensureUpdated();

            VideoRendererEventListener videoRendererEventListener =
                    dispatcher1.listener;
            int i = Util.SDK_INT;
            videoRendererEventListener.onVideoInputFormatChanged();
            break;
      }
      default: {
        VideoRendererEventListener videoRendererEventListener =
                dispatcher.listener;
        int i = Util.SDK_INT;
        videoRendererEventListener.onRenderedFirstFrame();
        break;
      }
    }
  }
}
