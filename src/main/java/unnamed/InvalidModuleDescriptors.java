/*
 * Raises the failure for use of an invalid module descriptor. The visitor-produced exception is
 * thrown first; if that returns, an InvalidModuleException naming the descriptor follows, so the
 * method never returns normally.
 */
package unnamed;

public abstract class InvalidModuleDescriptors {

    private static final NotifierName invalidModuleNotifier = new NotifierName("InvalidModuleNotifier");

    public static final void throwInvalidModuleAccess(Expression descriptor) {
        NullChecks.checkNotNullParameter(descriptor, "<this>");
        ExceptionThrower.throwException(descriptor.visit(invalidModuleNotifier));
        throw new InvalidModuleException("Accessing invalid module descriptor " + descriptor);
    }
}
