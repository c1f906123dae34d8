/*
 * A download task that reads its full length in bytes, parses them and keeps only the first parsed
 * item.
 */
package unnamed;

import java.io.IOException;

public class SingleItemLoader extends DownloadTask {

    private ParsedItem item;

    SingleItemLoader(DecodeContext root) {
        super(root);
    }

    @Override
    void load(DecodeContext context, DataReader in) throws IOException {
        byte[] tag = in.readBytes((int) getLength());
        this.item = (ParsedItem) new ItemParser().parse(tag, new ItemParserCallback(owner)).get(0);
        // Set only after the item is stored; until then getItem returns null.
        finished = true;
    }

    public ParsedItem getItem() {
        return this.item;
    }

    /**
     * Keeps the decode context it was given and adds no callback methods of its own.
     */
    private static class ItemParserCallback implements ItemParser.Callback {
        private final DecodeContext context;

        ItemParserCallback(DecodeContext decodeObtainer) {
            this.context = decodeObtainer;
        }
    }
}
