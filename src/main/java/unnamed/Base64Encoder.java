/*
 * Turns message characters into 6-bit values and packs every four of them into three codewords on
 * the EncoderBuffer. After each full group, the result of Checks2.lookAheadMode is compared with
 * getBlockSize(); a mismatch signals encoder change 0 and ends the loop. Leftover values plus a
 * marker go to encodeTail, which, depending on spare symbol capacity, writes them as a partial
 * group or rewinds the buffer.
 */
package unnamed;

final class Base64Encoder
        implements Encoder
{

    /**
     * Characters 32–63 (' ' to '?') pass through unchanged and 64–94 ('@' to '^') drop by 64, so
     * 'A' becomes 1; any other character goes to Checks2.reportIllegalCharacter and nothing is
     * appended.
     */
    private static void appendChar(char c, StringBuilder out)
    {
        if(c >= ' ' && c <= '?')
        {
            out.append(c);
            return;
        }
        if(c >= '@' && c <= '^')
        {
            out.append((char)(c - 64));
            return;
        } else
        {
            Checks2.reportIllegalCharacter(c);
            return;
        }
    }

    // Packs up to four 6-bit values into up to three bytes.
    private static String encodeGroup(CharSequence values, int startPos)
    {
        // count is the number of values from startPos to the end; only the first four are used.
        int count = values.length() - startPos;
        if(count == 0)
            throw new IllegalStateException("StringBuilder must not be empty");
        char c = values.charAt(startPos);
        char c1;
        char c2;
        char c3;
        if(count >= 2)
            c1 = values.charAt(startPos + 1);
        else
            c1 = '\0';
        if(count >= 3)
            c2 = values.charAt(startPos + 2);
        else
            c2 = '\0';
        if(count >= 4)
            c3 = values.charAt(startPos + 3);
        else
            c3 = '\0';
        // For example, values 1, 2, 3, 4 give packed = 270532, which splits into bytes 4, 32, 196.
        int packed = (c << 18) + (c1 << 12) + (c2 << 6) + c3;
        char first = (char)(packed >> 16 & 255);
        char second = (char)(packed >> 8 & 255);
        char third = (char)(packed & 255);
        StringBuilder result = new StringBuilder(3);
        result.append(first);
        // One, two or three given values yield that many bytes and four yield three; missing
        // values pack as zero.
        if(count >= 2)
            result.append(second);
        if(count >= 3)
            result.append(third);
        return result.toString();
    }

    /**
     * Its finally block signals encoder change 0 on every exit, including both early returns.
     */
    private static void encodeTail(EncoderBuffer buffer, CharSequence values)
    {
        try {
            int count = values.length();
            int available;
            boolean giveBack;
            if(count == 0)
                return;
            // Only the marker is pending. If the remaining characters fit the free capacity (after
            // growing the symbol by one codeword when they don't) and at most two codewords are
            // free, it returns without writing.
            if(count == 1)
            {
                buffer.updateSymbolInfo();
                available = buffer.getSymbolInfo().getDataCapacity();
                available -= buffer.getCodewordCount();
                int remaining = buffer.getRemainingCharacters();
                if(remaining > available)
                {
                    buffer.updateSymbolInfoForLength(buffer.getCodewordCount() + 1);
                    available = buffer.getSymbolInfo().getDataCapacity();
                    available -= buffer.getCodewordCount();
                }
                if(remaining <= available && available <= 2)
                    return;
            }
            if(count > 4)
                throw new IllegalStateException("Count must not exceed 4");
            // From here, count excludes the marker.
            count--;
            // For "AB", values 1 and 2 plus marker 31 pack into bytes 4, 39 and 192.
            String encoded = encodeGroup(values, 0);
            // A tail of two or fewer values at the message end is handed back unless a symbol
            // sized for it leaves three or more codewords free; in that case the symbol is grown
            // and the group is written.
            if(!buffer.hasMoreCharacters() && count <= 2)
                giveBack = true;
            else
                giveBack = false;
            if(count <= 2)
            {
                buffer.updateSymbolInfoForLength(buffer.getCodewordCount() + count);
                available = buffer.getSymbolInfo().getDataCapacity();
                available -= buffer.getCodewordCount();
                if(available >= 3)
                {
                    buffer.updateSymbolInfoForLength(buffer.getCodewordCount() + encoded.length());
                    giveBack = false;
                }
            }
            if(giveBack)
            {
                buffer.resetSymbolInfo();
                // Rewinds so that the last count characters are read again after the encoder
                // change below.
                buffer.position -= count;
            } else
            {
                buffer.writeCodewords(encoded);
            }
        }
        finally
        {
            buffer.signalEncoderChange(0);
        }
    }

    @Override
    public void encode(EncoderBuffer buffer)
    {
        StringBuilder pending = new StringBuilder();
        while(buffer.hasMoreCharacters())
        {
            appendChar(buffer.getCurrentChar(), pending);
            buffer.position++;
            // The look-ahead check runs only after a complete group is written, so a switch never
            // splits a group.
            if(pending.length() < 4)
                continue;
            buffer.writeCodewords(encodeGroup(pending, 0));
            pending.delete(0, 4);
            if(Checks2.lookAheadMode(buffer.getMessage(), buffer.position, getBlockSize()) != getBlockSize())
            {
                buffer.signalEncoderChange(0);
                break;
            }
        }

        // '\037' is 31, which appendChar never produces, so it marks the end of the pending
        // values; after a break, pending is empty and only the marker is passed.
        encodeTail(buffer, pending.append('\037'));
    }

    public int getBlockSize()
    {
        return 4;
    }
}
