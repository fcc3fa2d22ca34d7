/*
 * Runnable that invokes one of two listener callbacks, chosen by type. A type of 0 brings the
 * decoder counters up to date and then reports an input format change; any other value reports the
 * first rendered frame.
 */
package video.renderer;

import java.util.Objects;

import com.google.android.exoplayer2.decoder.DecoderCounters;

public final class DispatchTask implements Runnable {

  /**
   * Only 0 is handled specially; every other value goes to the default branch.
   */
  public final int type;

  public final VideoRendererEventListener.EventDispatcher dispatcher;

  public final DecoderCounters decoderCounters;

  public DispatchTask(
      VideoRendererEventListener.EventDispatcher dispatcher,
      DecoderCounters decoderCounters,
      int type) {
      this.type = type;
      this.dispatcher = dispatcher;
      this.decoderCounters = decoderCounters;
  }

  @Override
  public final void run() {
    switch(this.type) {
      case 0: {
            Objects.requireNonNull(dispatcher);

            // The decoder counters are brought up to date before the listener is told of the new
            // input format.
            decoderCounters.ensureUpdated();

            dispatcher.listener.onVideoInputFormatChanged();
            break;
      }
      default: {
        dispatcher.listener.onRenderedFirstFrame();
        break;
      }
    }
  }
}
