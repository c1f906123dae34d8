/*
 * Classifier descriptor with type parameters that also exposes its supertypes as a raw list.
 */
package unnamed;

import java.util.List;

public interface ClassDescriptor extends ClassifierDescriptor, TypeParameterized {
    List getSupertypes();
}
