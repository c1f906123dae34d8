/*
 * Singleton visibility built with the name protected_and_package and true for its superclass. b
 * renders it as protected with an inline comment, and d maps it to da2.g.c.
 */
package unnamed;

public final class ProtectedAndPackageVisibility extends fa2 {

    private ProtectedAndPackageVisibility() {
        super("protected_and_package", true);
    }

    @Override
    public String b() {
        return "protected/*protected and package*/";
    }

    @Override
    public fa2 d() {
        return da2.g.c;
    }

    /**
     * Compares this visibility with the given one: 0 if equal, null if not comparable.
     */
    @Override
    public Integer a(fa2 visibility) {
        yC0.i(visibility, "visibility");
        if (yC0.d(this, visibility)) {
            return 0;
        } else if (visibility == da2.b.c) {
            return null;
        } else {
            return da2.a.b(visibility) ? 1 : -1;
        }
    }

    public static final ProtectedAndPackageVisibility PROTECTED_AND_PACKAGE = new ProtectedAndPackageVisibility();

}
