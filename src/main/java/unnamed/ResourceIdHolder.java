/*
 * Holds one integer resource identifier constant.
 */
package unnamed;

public abstract class ResourceIdHolder {
    public static final int RESOURCE_ID;

    static {
        RESOURCE_ID = 2130968942;
    }
}
