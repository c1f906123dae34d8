/*
 * An immutable width and height paired with a ShapeData, labelled through LabeledRecord.
 */
package unnamed;

public class SizedOptions extends LabeledRecord {
    private int width;

    private int height;

    private ShapeData options;

    public SizedOptions(int width, int height, ShapeData options, String label) {
        super(false, label);
        this.width = width;
        this.height = height;
        // Stores a new ShapeData built from the argument, not the argument itself.
        this.options = new ShapeData(options);
    }

    public ShapeData getOptions() {
        return this.options;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }
}
