/*
 * Holds one fixed integer constant for use in this package.
 */
package unnamed;

public abstract class ResourceIds {
   public static final int resourceId = 2131362894;

}
