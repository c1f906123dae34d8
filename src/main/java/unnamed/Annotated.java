package unnamed;

import java.util.List;

/**
 * Items that expose annotations. The returned list is raw-typed.
 */
public interface Annotated
{
    /**
     * Get the list of all annotations associated with this item.
     *
     * @return A list of all annotations for this item.
     */
    List getAnnotations();
}
