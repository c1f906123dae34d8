package unnamed;

/**
 * Wraps another object together with its offset and generation number.
 */
public class COSObject extends PdfObjectBase {
    private PdfObjectBase base;
    private long offset;
    private int generation;
    private boolean enabled = false;

    /**
     * Constructor.
     *
     * @param object The object that this object wraps.
     */
    public COSObject(PdfObjectBase object) {
        setBase(object);
    }

    /**
     * Tells if this object is enabled.
     *
     * @return true if this is enabled.
     */
    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Disable this object.
     */
    public void disable() {
        this.enabled = false;
    }

    /**
     * Enable this object.
     */
    public void enable() {
        this.enabled = true;
    }

    /**
     * Get the generation number.
     *
     * @return The generation number.
     */
    public int getGeneration() {
        return this.generation;
    }

    /**
     * Get the wrapped object.
     *
     * @return The wrapped object.
     */
    public PdfObjectBase getBase() {
        return this.base;
    }

    /**
     * Get the offset.
     *
     * @return The offset.
     */
    public long getOffset() {
        return offset;
    }

    /**
     * Sets the generation number.
     *
     * @param genNumber The new generation number.
     */
    public void setGeneration(int genNumber) {
        generation = genNumber;
    }

    /**
     * Sets the object that this object wraps.
     *
     * @param object The object to wrap.
     */
    public final void setBase(PdfObjectBase object) {
        this.base = object;
    }

    /**
     * Sets the offset.
     *
     * @param offset The offset.
     */
    public void setOffset(long offset) {
        this.offset = offset;
    }

    @Override
    public String toString() {
        return "COSObject{" + this.offset + ", " + this.generation + "}";
    }
}
