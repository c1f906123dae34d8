package unnamed;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The kern table from a ttf font.
 *
 */
public class KerningTable extends DownloadTask {
    private KerningPair[] pairs;

    KerningTable(DecodeContext ttf)
    {
        super(ttf);
    }

    /**
     * This will read the required data from the stream.
     *
     * @param context  The font that is being read.
     * @param data     The stream to read the data from.
     * @throws IOException If there is an error reading the data.
     */
    @Override
    void readData(DecodeContext context, DataReader data) throws IOException
    {
        // A nonzero first value is taken as the high half, and the next 16 bits are read as the
        // low half.
        int version = data.readUnsignedShort();
        if (version != 0)
        {
            int subVersion = data.readUnsignedShort();
            version = version << 16 | subVersion;
        }

        int numberOfKerningPairs;
        if (version == 0)
        {
            numberOfKerningPairs = data.readUnsignedShort();
        }
        else if (version == 0x00010000)
        {
            version = 1;
            // A count above Integer.MAX_VALUE becomes negative after the cast and is then skipped
            // like a zero count.
            numberOfKerningPairs = (int) data.readUnsignedInt();
        }
        else
        {
            numberOfKerningPairs = 0;
            Log.d("PdfBox-Android", "Skipped kerning table due to an unsupported kerning table version: " + version);
        }

        // With no pairs, pairs stays null rather than becoming an empty array.
        if (numberOfKerningPairs > 0)
        {
            List<KerningPair> pairList = new ArrayList<>();
            for (int i = 0; i < numberOfKerningPairs; i++)
            {
                KerningPair pair = new KerningPair();
                // The version is passed on so each pair is read in the layout for that table
                // version.
                pair.read(data, version);
                pairList.add(pair);
            }
            pairs = pairList.toArray(new KerningPair[0]);
        }

        // This is also set when the table was skipped.
        finished = true;
    }
}
