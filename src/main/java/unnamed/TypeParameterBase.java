/*
 * A companion's renderVariance formats a type parameter as its name prefixed by "in " or "out "
 * according to variance, or as the bare name when invariant; any other variance throws
 * NoWhenBranchMatchedException. The companion is created once, through its marker constructor with
 * null.
 */
package unnamed;

public abstract class TypeParameterBase implements TypeParameterDescriptor {
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        /**
         * The marker argument is ignored; it only reaches the private constructor.
         */
        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        public final String renderVariance(TypeParameterDescriptor typeParameter) {
            StringBuilder result = new StringBuilder();
            Variance variance = typeParameter.getVariance();
            switch (variance) {
                case INVARIANT:
                    break;
                case IN:
                    result.append("in ");
                    break;
                case OUT:
                    result.append("out ");
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            result.append(typeParameter.getName());

            return result.toString();
        }
    }
}
