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

    /**
     * A null identifier fails here with the message "identifier(...)" instead of later inside
     * createNestedClass.
     */
    private static final ClassRef lookupNested(ClassRef owner, String str) {
        SourceElement2 f = SourceElement2.identifier(str);
        Intrinsics.checkNotNullExpressionValue(f, "identifier(...)");
        return owner.createNestedClass(f);
    }

    private static final ClassRef lookupNestedFromPackage(PackageRef packageRef, String str) {
        SourceElement2 f = SourceElement2.identifier(str);
        Intrinsics.checkNotNullExpressionValue(f, "identifier(...)");
        // Resolves name as a child of the package, then converts that child to a class reference.
        return packageRef.child(f).toClassRef();
    }
}
