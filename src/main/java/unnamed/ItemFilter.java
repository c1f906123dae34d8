/*
 * Single-method predicate over arbitrary objects that returns a boolean for each item.
 */
package unnamed;

public interface ItemFilter {

    public boolean apply(Object item);

}
