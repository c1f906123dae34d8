/*
 * Decodes a DrawVertices command from four ints read from a ByteReader in a fixed order.
 */
package unnamed;

import com.microsoft.clarity.models.display.commands.DrawVertices;

public class DrawVerticesCommand extends CommandParser {
    public final CommandType delegate;

    public DrawVerticesCommand(CommandType delegate) {
        super();
        this.delegate = delegate;
    }


    @Override
    public CommandType getType() {
        return this.delegate;
    }

    @Override
    public final DrawVertices parse(ByteReader buffer) {
        NullChecks.checkParameter(buffer, "buffer");
        int first = buffer.readInt() - 1;
        int second = buffer.readInt() - 1;
        // The third value is read and not used.
        buffer.readInt();
        int raw = buffer.readRawInt();
        // The first two values are shifted down by one and passed in swapped order, and the raw
        // int is widened as unsigned, so -1 becomes 4294967295.
        return new DrawVertices(second, raw & 0xffffffffL, first, null);
    }
}
