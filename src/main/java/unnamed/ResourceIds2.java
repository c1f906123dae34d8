/*
 * Keeps three fixed integer resource identifiers, assigned once in the static initializer.
 */
package unnamed;

public abstract class ResourceIds2 {
    public static final int firstResId;
    public static final int secondResId;
    public static final int thirdResId;

    static {
        firstResId = 2131099717;
        secondResId = 2131099718;
        thirdResId = 2131100517;
    }
}
