package video.renderer;

import java.util.ArrayList;
import java.util.List;

import com.google.android.exoplayer2.ParserException;

import com.google.android.exoplayer2.util.ParsableByteArray;

import com.google.android.exoplayer2.util.NalUnitUtil;

/**
 * AVC configuration data.
 */
public final class AvcConfig {

  /**
   * Parses AVC configuration data.
   *
   * @param data A {@link ParsableByteArray}, whose position is set to the start of the
   *     AVCDecoderConfigurationRecord being parsed.
   * @return A parsed representation of the AVC configuration data.
   * @throws ParserException If the AVCDecoderConfigurationRecord
   *     is malformed.
   */
  public static AvcConfig parse(ParsableByteArray data) throws ParserException {
    // Reads an AVCDecoderConfigurationRecord. Initialization data holds every SPS, then every PPS,
    // each prefixed with the NAL start code.
    try {
      data.skipBytes(4); // Skip to the NAL unit length size field.
      // The low two bits hold the length field size minus one, so the result is 1 to 4.
      int nalUnitLengthFieldLength = (data.readUnsignedByte() & 0x03) + 1;
      // A 3-byte length field is rejected, leaving 1, 2 or 4.
      if (nalUnitLengthFieldLength == 3) {
        throw new IllegalStateException();
      }

      List<byte[]> initializationData = new ArrayList<>();
      // Only the low five bits count the SPS units, so there are 0 to 31 of them.
      int numSequenceParameterSets = data.readUnsignedByte() & 0x1F;
      for (int j = 0; j < numSequenceParameterSets; j++) {
        initializationData.add(buildNalUnit(data));
      }
      // The PPS count uses the whole byte, so there are 0 to 255 of them.
      int numPictureParameterSets = data.readUnsignedByte();
      for (int j = 0; j < numPictureParameterSets; j++) {
        initializationData.add(buildNalUnit(data));
      }

      int width = -1;
      int height = -1;
      float pixelWidthHeightRatio = 1;
      // With no SPS, width and height stay -1 and the ratio stays 1. Index 0 is the first SPS
      // because SPS units are added before PPS units.
      if (numSequenceParameterSets > 0) {
        byte[] spsData = initializationData.get(0);
        NalUnitUtil.SpsData spsInfo =
            NalUnitUtil.parseSpsNalUnit(initializationData.get(0), nalUnitLengthFieldLength, spsData.length);
        width = spsInfo.width;
        height = spsInfo.height;
        pixelWidthHeightRatio = spsInfo.pixelWidthAspectRatio;
      }

      return new AvcConfig(
          initializationData, nalUnitLengthFieldLength, width, height, pixelWidthHeightRatio);
    } catch (ArrayIndexOutOfBoundsException e) {
      throw new ParserException("Error parsing AVC config", e);
    }
  }

  /** The sizes of NAL units in MP4 samples. One of 1, 2 or 4 bytes. */
  public final int nalUnitLengthSize;
  /** The initialization data for the AVC stream. */
  public final List<byte[]> nalUnits;
  /** The pixel width of samples. */
  public final int width;
  /** The pixel height of samples. */
  public final int height;
  /** The pixel width to height ratio. */
  public final float pixelWidthHeightRatio;

  public AvcConfig(
      List<byte[]> initializationData,
      int nalUnitLengthFieldLength,
      int width,
      int height,
      float pixelWidthHeightRatio) {
    this.nalUnits = initializationData;
    this.nalUnitLengthSize = nalUnitLengthFieldLength;
    this.width = width;
    this.height = height;
    this.pixelWidthHeightRatio = pixelWidthHeightRatio;
  }

  /** Reads a length-prefixed NAL unit and prepends the NAL start code to it. */
  public static byte[] buildNalUnit(ParsableByteArray data) {
    // The unit's length is a 16-bit prefix, from 0 to 65535 bytes.
    int length = data.readUnsignedShort();
    int offset = data.getPosition();
    // The reader moves past the unit first, and the copy uses the saved offset.
    data.skipBytes(length);
    byte[] buffer = data.getData();
    byte[] header = NalUnitUtil.NAL_START_CODE;
    
    // A 10-byte unit gives an array of header.length + 10 bytes.
    byte[] result = new byte[header.length + length];
    System.arraycopy(header, 0, result, 0, header.length);
    System.arraycopy(buffer, offset, result, header.length, length);
    return result;
  }
}
