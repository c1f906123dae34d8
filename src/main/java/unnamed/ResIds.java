/*
 * Holds three fixed integer resource identifiers as compile-time constants.
 */
package unnamed;

public abstract class ResIds {
    public static final int firstResId = 2131558820;
    public static final int secondResId = 2131558821;
    public static final int thirdResId = 2131558828;
}
