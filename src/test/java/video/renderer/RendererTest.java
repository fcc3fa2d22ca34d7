/*
 * Checks two parts of the video renderer: AvcConfig.parse, against a hand-built
 * AVCDecoderConfigurationRecord with one SPS and one PPS plus two corrupted copies of it, and
 * VideoRendererEventListener.EventDispatcher, whose calls a proxy listener records by method name.
 * The dispatcher posts to a main-looper handler, so the test idles that looper before it expects
 * the first call.
 */
package video.renderer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.util.ParsableByteArray;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RendererTest {
    /** A baseline SPS for 320x240 with a 4:3 sample aspect ratio. */
    static final byte[] SPS = {0x67, 0x42, 0x00, 0x1E, (byte) 0xF4, 0x0A, 0x0F, (byte) 0xDF, (byte) 0xF8, 0x00, 0x20, 0x00, 0x1C};
    static final byte[] PPS = {0x68, (byte) 0xCE, 0x38, (byte) 0x80};
    /** AVCDecoderConfigurationRecord: 4-byte lengths, one SPS, one PPS. */
    static final byte[] RECORD = concat(new byte[] {1, 0x42, 0, 0x1E, (byte) 0xFF, (byte) 0xE1, 0, 13}, SPS,
            new byte[] {1, 0, 4}, PPS);

    /**
     * Appends each part in turn, growing the array with Arrays.copyOf and copying the part to the
     * old end; with no parts the result is an empty array.
     */
    static byte[] concat(byte[]... parts) {
        byte[] all = new byte[0];
        for (byte[] part : parts) {
            int at = all.length;
            all = Arrays.copyOf(all, at + part.length);
            System.arraycopy(part, 0, all, at, part.length);
        }
        return all;
    }

    @Test
    public void parsesTheRecordAndRejectsBadOnes() throws Exception {
        AvcConfig config = AvcConfig.parse(new ParsableByteArray(RECORD));
        byte[] start = {0, 0, 0, 1};
        // The parser must return each parameter set in record order, SPS first, with a 0,0,0,1
        // start code before it.
        assertEquals(2, config.nalUnits.size());
        assertArrayEquals(concat(start, SPS), config.nalUnits.get(0));
        assertArrayEquals(concat(start, PPS), config.nalUnits.get(1));
        assertEquals(4, config.nalUnitLengthSize);
        assertEquals(320, config.width);
        assertEquals(240, config.height);
        assertEquals(4f / 3, config.pixelWidthHeightRatio, 1e-6);

        byte[] threeByteLengths = RECORD.clone();
        // Byte 4 holds the NAL length size minus one in its low two bits: 0xFF gives 3, so 4-byte
        // lengths, while 0xFE gives 2, so 3-byte lengths, which parse must reject with
        // IllegalStateException.
        threeByteLengths[4] = (byte) 0xFE;
        try {
            AvcConfig.parse(new ParsableByteArray(threeByteLengths));
            fail();
        } catch (IllegalStateException expected) {
        }
        try {
            // Cutting the record right after the SPS (8 header bytes plus 13) leaves no PPS count,
            // so parse must fail with ParserException.
            AvcConfig.parse(new ParsableByteArray(Arrays.copyOf(RECORD, 8 + SPS.length)));
            fail();
        } catch (ParserException expected) {
        }
    }

    @Test
    public void eventsReachTheListener() {
        List<String> calls = new ArrayList<>();
        // Returning null is enough because every recorded listener method is void.
        VideoRendererEventListener listener = (VideoRendererEventListener) Proxy.newProxyInstance(
                VideoRendererEventListener.class.getClassLoader(), new Class<?>[] {VideoRendererEventListener.class},
                (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                });
        VideoRendererEventListener.EventDispatcher dispatcher =
                new VideoRendererEventListener.EventDispatcher(new Handler(Looper.getMainLooper()), listener);

        dispatcher.dispatchVideoSizeChanged(320, 240, 0, 1f);
        // Nothing reaches the listener until the posted runnable runs on the main looper.
        assertTrue(calls.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("onVideoSizeChanged"), calls);
        // Without a listener there is no handler, and the event is dropped.
        new VideoRendererEventListener.EventDispatcher(null, null).dispatchVideoSizeChanged(320, 240, 0, 1f);

        // These three runs must add, in order, an input-format change, a first rendered frame and
        // dropped frames, with no further idle.
        new DispatchTask(dispatcher, new DecoderCounters(), 0).run();
        new DispatchTask(dispatcher, null, 1).run();
        new DroppedFramesTask(dispatcher, 3, 40L).run();
        assertEquals(Arrays.asList("onVideoSizeChanged", "onVideoInputFormatChanged", "onRenderedFirstFrame",
                "onDroppedFrames"), calls);
    }
}
