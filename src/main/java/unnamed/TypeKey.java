/*
 * Base for keys built from a usage value, a set of qualifiers and annotations. The constructor
 * passes the usage and its parameter name to yC0.i before storing it. Subclasses supply the
 * accessors, substitution and hashCode.
 */
package unnamed;

import java.util.Set;

public abstract class TypeKey {
    private final wY1 usage;
    private final Set qualifiers;
    private final zI1 annotations;

    public TypeKey(wY1 howThisTypeIsUsed, Set qualifiers, zI1 annotations) {
        yC0.i(howThisTypeIsUsed, "howThisTypeIsUsed");
        this.usage = howThisTypeIsUsed;
        this.qualifiers = qualifiers;
        this.annotations = annotations;
    }

    public abstract zI1 getAnnotations();

    public abstract TypeKey substitute(TX1 tX1);

    public abstract wY1 getUsage();

    public abstract Set getQualifiers();

    public abstract int hashCode();
}
