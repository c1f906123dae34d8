/*
 * List type that adds validators, raw element access by index, the underlying elements and an
 * unmodifiable view.
 */
package unnamed;

import java.util.List;

public interface RawTypedList extends List {
    void addValidator(Validator validator);

    Object getRaw(int i);

    List getUnderlyingElements();

    RawTypedList getUnmodifiableView();
}
