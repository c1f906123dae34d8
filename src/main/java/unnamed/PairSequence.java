/*
 * Typed view of a two-element ASN.1 sequence, with element 0 read as an Element and element 1 as
 * Options.
 */
package unnamed;

public class PairSequence extends AsnObject {
    private Element first;
    private Options second;

    private PairSequence(Field2 sequence) {
        this.first = (Element) sequence.getObjectAt(0);
        this.second = (Options) sequence.getObjectAt(1);
    }

    /**
     * Returns an existing PairSequence unchanged and rejects null. Anything else is parsed through
     * Field2.getInstance, and an element of the wrong type fails with ClassCastException.
     */
    public static PairSequence getInstance2(Object obj) {
        if (obj instanceof PairSequence) {
            return (PairSequence) obj;
        } else if (obj == null) {
            throw new IllegalArgumentException("null value in getInstance()");
        } else {
            return new PairSequence(Field2.getInstance(obj));
        }
    }

    @Override
    public AsnPrimitive toAsnPrimitive() {
        // Re-encodes both fields as a DER sequence in the same order they were read.
        AsnEncodableVector vector = new AsnEncodableVector(2);
        vector.add(this.first);
        vector.add(this.second);
        return new DerSequence(vector);
    }

    public Element getFirst() {
        return this.first;
    }

    public Options getSecond() {
        return this.second;
    }
}
