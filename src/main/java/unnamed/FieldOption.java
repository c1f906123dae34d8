/*
 * Encodes an option field's primitive value, either inline (implicit) or wrapped in an explicit
 * tag with indefinite length. computeSize must count exactly the bytes that writeTo emits for the
 * same tag flag.
 */
package unnamed;

public class FieldOption extends FieldBase{
    FieldOption(int dotnet, int tag, int number, Options options) {
        super(dotnet, tag, number, options);
    }

    public FieldOption(int number, Options options) {
        super(true, number, options);
    }

    public FieldOption(boolean explicit, int number, Options options) {
        super(explicit, number, options);
    }

    @Override
    Field2 wrap(AsnPrimitive value) {
        return new Reader(value);
    }

    @Override
    boolean isInitialized() {
        // An explicit field counts as initialized even when the wrapped value is not.
        return isExplicit() || options.toAsnPrimitive().isInitialized();
    }

    @Override
    void writeTo(AsnOutputStream output, boolean tag) {
        final AsnPrimitive value = options.toAsnPrimitive();
        final boolean explicit = isExplicit();
        if (tag) {
            int identifier = this.tag;
            // 0x20 is the BER constructed bit; it is set for explicit wrapping or for an
            // initialized value.
            if (explicit || value.isInitialized()) {
                identifier |= 0x20;
            }
            output.writeIdentifier(true, identifier, number);
        }
        if (explicit) {
            // indefinite length, closed by two zero bytes
            output.write(0x80);
            value.writeTo(output, true);
            output.write(0);
            output.write(0);
        } else {
            value.writeTo(output, false);
        }
    }

    @Override
    int computeSize(boolean tag) {
        final AsnPrimitive value = options.toAsnPrimitive();
        final boolean explicit = isExplicit();
        // The inner size includes its own tag only when explicit, matching writeTo's
        // value.writeTo(output, explicit).
        int size = value.computeSize(explicit);
        if (explicit) {
            // Adds three bytes: the 0x80 length byte and the two zero end-of-contents bytes. For
            // example, a 5-byte inner value gives 8 before the identifier length.
            size += 3;
        }
        return size + (tag ? AsnOutputStream.identifierLength(this.number) : 0);
    }
}
