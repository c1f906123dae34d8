/*
 * Reads bits most significant first from a byte range. It decodes fixed-width fields and unsigned
 * and signed exp-Golomb codes, and steps over emulation prevention bytes (a 03 after two zero
 * bytes). The position is a byte index plus a bit offset from 0 to 7. Every advance goes through
 * skipBit, skipBits or readBits, which hop over a 03 when they move onto it, and checkInvariants
 * then rejects any position past the limit. canReadBits and hasMoreRbspData look ahead without
 * leaving the reader moved.
 */
package unnamed;

public final class BitReader {
    private byte[] data;
    /**
     * Bit offset inside data[bytePos], where 0 is the most significant bit (mask 0x80 >> bitPos).
     */
    private int bitPos;
    private int bytePos;
    private int limit;

    /**
     * bytePos may equal limit only when bitPos is 0, which means every bit before the limit has
     * been consumed exactly.
     */
    private void checkInvariants() {
        Assertions.check(
                bytePos >= 0
                        && (bytePos < limit
                        || (bytePos == limit && bitPos == 0))
        );
    }

    /**
     * Counts zero bits up to the first one bit, then reads that many suffix bits. For 00101 the
     * count is 2 and the suffix 01 is 1, giving 3 + 1 = 4. readBits is not called for a count of 0
     * because its mask shift of 32 wraps to 0 in Java.
     */
    private int readExpGolomb() {
        int leadingZeroCount = 0;
        while (!readBit()) leadingZeroCount++;

        return (1 << leadingZeroCount) - 1 +
                (leadingZeroCount > 0 ? readBits(leadingZeroCount) : 0);
    }

    // True when the byte at offset is an emulation prevention byte (00 00 03)
    private boolean isEmulationPrevention(int offset) {
        return offset >= 2
                && offset < limit
                && data[offset] == 3
                && data[offset - 2] == 0
                && data[offset - 1] == 0;
    }

    public BitReader(byte[] data, int offset, int limit) {
        this.reset(data, offset, limit);
    }

    /**
     * Moves to the next byte boundary. At bitPos 3 it skips 5 bits, and at bitPos 0 it does
     * nothing.
     */
    public void byteAlign() {
        if (bitPos > 0) skipBits(8 - bitPos);
    }

    /**
     * Computes the end byte and leftover bits of a numBits read, then adds one to the end for each
     * emulation byte found on the way, all in locals. The result is true if the end stays before
     * limit, or lands exactly on it with no leftover bits.
     */
    public boolean canReadBits(int numBits) {
        int tempByte = bytePos;
        int extraBits = bitPos + numBits;
        int internalBytes = numBits / 8;
        int tPos = tempByte + internalBytes;
        int reThinkBit = extraBits - 8 * internalBytes;
        if (reThinkBit > 7) {
            ++tPos;
            reThinkBit -= 8;
        }

        do {
            if (++tempByte > tPos) {
                break;
            }

            if (tPos < this.limit && this.isEmulationPrevention(tempByte)) {
                ++tPos;
                tempByte += 2;
            }
        } while (true);

        return tPos < this.limit || (tPos == this.limit && reThinkBit == 0);
    }

    /**
     * Reads zero bits until a one bit or the limit, then restores both position fields. It reports
     * whether an exp-Golomb code with that many leading zeros (2n+1 bits) still fits from the
     * saved position.
     */
    public boolean hasMoreRbspData() {
        int tempByte = this.bytePos;
        int tempBit = this.bitPos;

        int numValues;
        for (numValues = 0; this.bytePos < this.limit && !this.readBit(); ++numValues) {
        }

        boolean reachedLimit = this.bytePos == this.limit;
        this.bytePos = tempByte;
        this.bitPos = tempBit;
        return !reachedLimit && this.canReadBits(numValues * 2 + 1);
    }

    public boolean readBit() {
        boolean returnValue = (data[bytePos] & (0x80 >> bitPos)) != 0;
        skipBit();
        return returnValue;
    }

    /**
     * bitPos is raised by numBits first. While it exceeds 8, each whole byte is folded into the
     * result, shifted left by the bits still owed. For example, reading 5 bits from bitPos 6 gives
     * bitPos 11. The first byte is shifted by 3, then the top 3 bits of the next byte are added,
     * and the result is masked to 5 bits.
     */
    public int readBits(int numBits) {
        bitPos += numBits;
        int returnValue = 0;
        int numBitsWanted;


        while (bitPos > 8) {
            bitPos -= 8;
            returnValue |= (data[bytePos] & 255) << bitPos;
            bytePos += this.isEmulationPrevention(this.bytePos + 1) ? 2 : 1;
        }

        // Mask of the low numBits bits, for example 0x1F for 5. It is meaningful for 1 to 32 bits.
        numBitsWanted = -1 >>> (32 - numBits);

        returnValue |= (data[bytePos] & 255) >> 8 - bitPos;
        returnValue &= numBitsWanted;

        // Ending exactly on a byte end moves on to the next byte, so bitPos stays in the range 0
        // to 7.
        if (bitPos == 8) {
            bitPos = 0;
            bytePos += this.isEmulationPrevention(this.bytePos + 1) ? 2 : 1;
        }

        this.checkInvariants();
        return returnValue;
    }

    /**
     * Maps codes 0, 1, 2, 3, 4 to 0, 1, -1, 2, -2. Odd codes are positive, even codes are
     * negative, and the magnitude is (value + 1) / 2.
     */
    public int readSe() {
        int value = this.readExpGolomb();
        return (value % 2 == 0 ? -1 : 1) * ((value + 1) / 2);
    }

    public int readUe() {
        return this.readExpGolomb();
    }

    /**
     * The invariant check means offset must lie between 0 and limit inclusive.
     */
    public void reset(byte[] data, int offset, int limit) {
        this.data = data;
        this.bytePos = offset;
        this.limit = limit;
        this.bitPos = 0;
        this.checkInvariants();
    }

    public void skipBit() {
        bitPos++;
        if (bitPos == 8) {
            bitPos = 0;
            bytePos += isEmulationPrevention(bytePos + 1) ? 2 : 1;
        }
        checkInvariants();
    }

    /**
     * Jumps by whole bytes and then leftover bits. It then walks each newly entered byte, adding
     * one byte for every emulation byte it finds and stepping past the two bytes after it.
     */
    public void skipBits(int numBits) {
        int oldBytePos = bytePos;
        bytePos += numBits / 8;
        bitPos += numBits - 8 * (numBits / 8);
        if (bitPos > 7) {
            bytePos++;
            bitPos -= 8;
        }

        for (int i = oldBytePos + 1; i <= bytePos; ++i) {
            if (isEmulationPrevention(i)) {
                ++bytePos;
                i += 2;
            }
        }

        checkInvariants();
    }
}
