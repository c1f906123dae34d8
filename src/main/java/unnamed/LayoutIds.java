/*
 * Holds one fixed layout identifier as a shared constant.
 */
package unnamed;

public abstract class LayoutIds {
    public static final int defaultLayoutId = 2131100544;
}
