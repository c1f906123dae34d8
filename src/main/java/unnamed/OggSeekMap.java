/*
 * Seeks in an Ogg stream by binary search. The base seeker is built from the stream's
 * granule-to-time conversion, a page seeker for one stream id, and the stream's duration, sizes
 * and first and last granules. At each probe, OggPageSeeker reads the granule of the page at the
 * current position and of the page found after skipping at least one maximum payload. It then
 * answers with an exact position, a narrower range, or that the target lies earlier.
 */
package unnamed;

import java.io.IOException;

final class OggSeekMap extends BinarySearchSeeker {
  public OggSeekMap(OggStreamInfo streamInfo, int streamId, long firstGranule, long lastGranule) {
    super(streamInfo::convertGranuleToTime,
        new OggPageSeeker(streamInfo,streamId),
        streamInfo.getDurationUs(),
        0L,
        streamInfo.totalLength,firstGranule,lastGranule,
            streamInfo.getDataSize(),
            Math.max(6,streamInfo.maxPayloadSize));
  }

  private static final class OggPageSeeker implements Seeker {
    private final OggStreamInfo header;
    private final int streamId;
    private final OggUtil.OggPageHeader pageHeader;

    /**
     * Moves forward one byte at a time until a page header for this stream is found, then returns
     * that page's granule. Within 6 bytes of the end, it skips the rest of the input and returns
     * totalLength instead.
     */
    private long findPageStart(ExtractorInput input) throws IOException {
      while (input.getPeekPosition()<input.getLength()-6 && !OggUtil.skipToPageHeader(input,header,streamId,pageHeader)) {
        input.skip(1);
      }
      if (input.getPeekPosition()>=input.getLength()-6) {
        input.skip((int)(input.getLength()-input.getPeekPosition()));
        return header.totalLength;
      }
      return pageHeader.granulePosition;
    }
    @Override
    public SeekResult findSeekPosition(ExtractorInput input, long targetGranule)
        throws IOException {
      long currentPos = input.getPosition();
      long pageStart = findPageStart(input);
      long nextPos = input.getPeekPosition();
      input.skip(Math.max(6,header.maxPayloadSize));
      long secondPageStart = findPageStart(input);
      long secondPos = input.getPeekPosition();

      // Example: with a first granule of 100 and a second of 200, a target of 150 yields the peek
      // position reached by the first search, 250 yields a range starting at granule 200, and 50
      // reports no target, with granule 100 and the starting position.
      if (pageStart<=targetGranule && secondPageStart>targetGranule) {
        return SeekResult.atPosition(nextPos);
      }
      else if (secondPageStart<=targetGranule) {
        return SeekResult.inRange(secondPageStart, secondPos);
      }
      else {
        return SeekResult.noTarget(pageStart,currentPos);
      }
    }

    private OggPageSeeker(OggStreamInfo streamInfo, int streamId) {
      this.header = streamInfo;
      this.streamId = streamId;
      this.pageHeader = new OggUtil.OggPageHeader();
    }
  }

}
