/*
 * Finds a class for a classId through kotlinClassFinder and turns it into a descriptor with
 * deserializedDescriptorResolver. It returns null when no class is found.
 */
package unnamed;

public final class KotlinClassDescriptorFinder implements eD {
    private final Y00 deserializedDescriptorResolver;
    private final wK0 kotlinClassFinder;

    public KotlinClassDescriptorFinder(wK0 kotlinClassFinder, Y00 deserializedDescriptorResolver) {
        yC0.i(kotlinClassFinder, "kotlinClassFinder");
        yC0.i(deserializedDescriptorResolver, "deserializedDescriptorResolver");
        this.kotlinClassFinder = kotlinClassFinder;
        this.deserializedDescriptorResolver = deserializedDescriptorResolver;
    }

    @Override
    public dD a(nD classId) {
        yC0.i(classId, "classId");
        AK0 kotlinClass = xK0.a(this.kotlinClassFinder, classId, B00.a(this.deserializedDescriptorResolver.f().g()));
        if (kotlinClass == null) {
            return null;
        }
        // The found class's id is checked against the requested classId before it is resolved.
        yC0.d(kotlinClass.j(), classId);
        return this.deserializedDescriptorResolver.l(kotlinClass);
    }
}
