/*
 * Callback that receives a rendered frame's presentation time, release time and both format
 * descriptions.
 */
package video.renderer;

import android.media.MediaFormat;

import com.google.android.exoplayer2.Format;

public interface FrameRenderListener {
  void onFrameRendered(long presentationTimeUs, long releaseTimeNs,Format format, MediaFormat mediaFormat);
}
