/*
 * Four selectable encoding modes, AUTO among them; the enum adds no behaviour.
 */
package unnamed;

public enum EncodingMode {
    AUTO,
    TEXT,
    BYTE,
    NUMERIC
}
