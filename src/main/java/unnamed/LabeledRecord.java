/*
 * Extends AbstractKey with a string label that is set in the constructor and read through
 * getLabel.
 */
package unnamed;

public abstract class LabeledRecord extends AbstractKey {
    private String label;

    public LabeledRecord(boolean k, String label) {
        super(k);
        this.label = label;
    }

    public String getLabel() {
        return this.label;
    }
}
