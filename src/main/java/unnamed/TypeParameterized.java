/*
 * Adds a raw list of type parameters to TypeParametersProvider.
 */
package unnamed;

import java.util.List;

public interface TypeParameterized extends TypeParametersProvider {
    List getTypeParameters();
}
