/*
 * Resolves a nested class reference from a simple name, either under an owning class or under a
 * package; each public entry point hands off to a private helper that builds an identifier first.
 */
package unnamed;

/*
 * Utilities to simplify access to nested classifier
 */

public abstract class NameLookups {
    public static final ClassRef findNested(ClassRef owner, String name) {
        return lookupNested(owner, name);
    }
    public static final ClassRef findNestedFromPackage(PackageRef packageRef, String name) {
        return lookupNestedFromPackage(packageRef, name);
    }

    private static final ClassRef lookupNested(ClassRef owner, String name) {
        SourceElement2 identifier = SourceElement2.identifier(name);
        // Throws at once if the identifier factory returned null, before the identifier is used to
        // build the reference.
        Intrinsics.checkNotNullExpressionValue(identifier, "identifier(...)");
        return owner.createNestedClass(identifier);
    }

    private static final ClassRef lookupNestedFromPackage(PackageRef packageRef, String name) {
        SourceElement2 identifier = SourceElement2.identifier(name);
        Intrinsics.checkNotNullExpressionValue(identifier, "identifier(...)");
        return packageRef.child(identifier).toClassRef();
    }
}
