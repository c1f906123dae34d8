package unnamed;

/**
 * Packs characters into 6-bit values, writing each group of four values as three codewords.
 */
final class Base64Encoder
        implements Encoder
{

    /**
     * ' ' to '?' (32–63) pass through unchanged, and '@' to '^' (64–94) drop by 64, so 'A' becomes
     * 1. Every accepted value therefore fits in 6 bits. Anything else goes to
     * reportIllegalCharacter.
     */
    private static void appendChar(char c, StringBuilder stringbuilder)
    {
        if(c >= ' ' && c <= '?')
        {
            stringbuilder.append(c);
            return;
        }
        if(c >= '@' && c <= '^')
        {
            stringbuilder.append((char)(c - 64));
            return;
        } else
        {
            Checks2.reportIllegalCharacter(c);
            return;
        }
    }

    // Packs up to four 6-bit values into up to three bytes.
    private static String encodeGroup(CharSequence charsequence, int i)
    {
        // j counts the values from i to the end; only the first four are used.
        int j = charsequence.length() - i;
        if(j == 0)
            throw new IllegalStateException("StringBuilder must not be empty");
        char c = charsequence.charAt(i);
        char c1;
        char c2;
        char c3;
        if(j >= 2)
            c1 = charsequence.charAt(i + 1);
        else
            c1 = '\0';
        if(j >= 3)
            c2 = charsequence.charAt(i + 2);
        else
            c2 = '\0';
        if(j >= 4)
            c3 = charsequence.charAt(i + 3);
        else
            c3 = '\0';
        // For example, values 1, 2, 3, 4 give k = 270532, which splits into bytes 4, 32, 196.
        int k = (c << 18) + (c1 << 12) + (c2 << 6) + c3;
        char first = (char)(k >> 16 & 255);
        char second = (char)(k >> 8 & 255);
        char third = (char)(k & 255);
        StringBuilder stringbuilder = new StringBuilder(3);
        stringbuilder.append(first);
        // One value yields one byte, two yield two, and three or more yield three.
        if(j >= 2)
            stringbuilder.append(second);
        if(j >= 3)
            stringbuilder.append(third);
        return stringbuilder.toString();
    }

    /**
     * The sequence ends with the '\037' marker appended by encode, so its length is 1 to 4. When
     * only the marker is present and the remaining input fits in at most two free codewords,
     * nothing is written.
     */
    private static void encodeTail(EncoderBuffer encoderbuffer, CharSequence charsequence)
    {
        try {
            int i = charsequence.length();
            int j;
            boolean flag;
            if(i == 0)
                return;
            if(i == 1)
            {
                encoderbuffer.updateSymbolInfo();
                j = encoderbuffer.getSymbolInfo().getDataCapacity();
                j -= encoderbuffer.getCodewordCount();
                int k = encoderbuffer.getRemainingCharacters();
                if(k > j)
                {
                    encoderbuffer.updateSymbolInfoForLength(encoderbuffer.getCodewordCount() + 1);
                    j = encoderbuffer.getSymbolInfo().getDataCapacity();
                    j -= encoderbuffer.getCodewordCount();
                }
                if(k <= j && j <= 2)
                    return;
            }
            if(i > 4)
                throw new IllegalStateException("Count must not exceed 4");
            // From here, i excludes the marker.
            i--;
            String s = encodeGroup(charsequence, 0);
            // At the end of input with at most two values left, the default is to give those
            // characters back rather than write them.
            if(!encoderbuffer.hasMoreCharacters() && i <= 2)
                flag = true;
            else
                flag = false;
            if(i <= 2)
            {
                encoderbuffer.updateSymbolInfoForLength(encoderbuffer.getCodewordCount() + i);
                j = encoderbuffer.getSymbolInfo().getDataCapacity();
                j -= encoderbuffer.getCodewordCount();
                // With three or more codewords free, the packed group is written instead of giving
                // the characters back.
                if(j >= 3)
                {
                    encoderbuffer.updateSymbolInfoForLength(encoderbuffer.getCodewordCount() + s.length());
                    flag = false;
                }
            }
            if(flag)
            {
                encoderbuffer.resetSymbolInfo();
                // Rewinds so that the last i characters are read again after the encoder change
                // below.
                encoderbuffer.position -= i;
            } else
            {
                encoderbuffer.writeCodewords(s);
            }
        }
        finally
        {
            // Runs on every path, including the early returns, so encoding always switches to
            // encoder 0.
            encoderbuffer.signalEncoderChange(0);
        }
    }

    @Override
    public void encode(EncoderBuffer encoderbuffer)
    {
        StringBuilder stringbuilder = new StringBuilder();
        while(encoderbuffer.hasMoreCharacters())
        {
            appendChar(encoderbuffer.getCurrentChar(), stringbuilder);
            encoderbuffer.position++;
            // Only a complete group of four is written inside the loop.
            if(stringbuilder.length() < 4)
                continue;
            encoderbuffer.writeCodewords(encodeGroup(stringbuilder, 0));
            stringbuilder.delete(0, 4);
            // After each group, encoding continues only while lookAheadMode returns the same value
            // as getBlockSize().
            if(Checks2.lookAheadMode(encoderbuffer.getMessage(), encoderbuffer.position, getBlockSize()) != getBlockSize())
            {
                encoderbuffer.signalEncoderChange(0);
                break;
            }
        }

        // The '\037' marker (31) is added directly, without going through appendChar, before the
        // remainder is flushed.
        encodeTail(encoderbuffer, stringbuilder.append('\037'));
    }

    public int getBlockSize()
    {
        return 4;
    }
}
