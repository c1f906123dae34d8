/*
 * Declares one method that derives a value from an object and a ValueContext.
 */
package unnamed;

public interface ValueProvider2 {
    Object getValue(Object obj, ValueContext valueContext);
}
