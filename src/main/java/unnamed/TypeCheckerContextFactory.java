/*
 * Builds type checker contexts, with a second entry point that fills omitted arguments from a bit
 * mask before delegating to the first.
 */
package unnamed;

public abstract class TypeCheckerContextFactory {

    public static final TypeCheckerContext newContext(boolean allowErrors, boolean allowStubs, TypeContext typeSystemContext, TypePreparator kotlinTypePreparator, CallbackArgument kotlinTypeRefiner) {
        Intrinsics.checkNotNullParameter(typeSystemContext, "typeSystemContext");
        Intrinsics.checkNotNullParameter(kotlinTypePreparator, "kotlinTypePreparator");
        Intrinsics.checkNotNullParameter(kotlinTypeRefiner, "kotlinTypeRefiner");
        // The third constructor flag is always true here; the other values pass through after the
        // null checks.
        return new TypeCheckerContext(allowErrors, allowStubs, true, typeSystemContext, kotlinTypePreparator, kotlinTypeRefiner);
    }


    /**
     * Bits 2, 4, 8 and 16 of defaultMask replace allowStubs, context, typePreparator and refiner
     * with defaults, while allowErrors has none. For example, mask 10 sets allowStubs to true and
     * uses the default preparator, but keeps the given context and refiner, which must then be
     * non-null.
     */
    public static TypeCheckerContext newContextWithDefaults(boolean allowErrors, boolean allowStubs, TypeContext context, TypePreparator typePreparator, CallbackArgument refiner, int defaultMask, Object defaultMarker) {
        if ((defaultMask & 2) != 0) {
            allowStubs = true;
        }
        if ((defaultMask & 4) != 0) {
            context = TypeContexts.defaultTypeSystemContext;
        }
        if ((defaultMask & 8) != 0) {
            typePreparator = TypePreparator.Companion.DEFAULT;
        }
        if ((defaultMask & 16) != 0) {
            refiner = CallbackArgument.Companion.DEFAULT;
        }
        return newContext(allowErrors, allowStubs, context, typePreparator, refiner);
    }
}
