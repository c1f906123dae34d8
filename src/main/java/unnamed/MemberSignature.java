/*
 * Value types for a member reference made of a name and a descriptor string, in two kinds.
 * FieldSignature renders as "name:desc" and MethodSignature as the name followed directly by the
 * desc. toString is final and returns asString, so both kinds print in that form. Equality and
 * hashing use name and desc together, and a field and a method with the same strings are never
 * equal, since each equals checks its own class.
 */
package unnamed;

public abstract class MemberSignature {
    @Override
    public final String toString() {
        return asString();
    }

    public abstract String asString();

    private MemberSignature() {
    }

    /**
     * Both subclasses call this constructor with null, and it only delegates to the private one.
     */
    public MemberSignature(FV marker) {
        this();
    }

    public static final class FieldSignature extends MemberSignature {
        private final String name;
        private final String desc;

        public String getMemberName() {
            return this.name;
        }

        public String getMemberDesc() {
            return this.desc;
        }

        @Override
        public String asString() {
            // The colon separates the two parts; for example, name "count" and desc "I" give
            // "count:I".
            return this.getMemberName() + ":" + this.getMemberDesc();
        }

        public final String getName() {
            return this.name;
        }

        public final String getDesc() {
            return this.desc;
        }

        public FieldSignature(String name, String desc) {
            super(null);
            yC0.i(name, "name");
            yC0.i(desc, "desc");
            this.name = name;
            this.desc = desc;
        }

        @Override
        public int hashCode() {
            // Mixes name and then desc with the multiplier 31; name "a" (hash 97) and desc "I"
            // (hash 73) give 97*31+73 = 3080.
            int result = this.name.hashCode();
            result = result * 31 + this.desc.hashCode();
            return result;
        }

        @Override
        public boolean equals(Object other) {
            // An identical reference goes straight to true; otherwise the type, then the name,
            // then the desc must all pass yC0.d.
            if (this != other) {
                if (!(other instanceof FieldSignature)) {
                    return false;
                }

                FieldSignature that = (FieldSignature) other;
                if (!yC0.d(this.name, that.name)) {
                    return false;
                }

                if (!yC0.d(this.desc, that.desc)) {
                    return false;
                }
            }

            return true;
        }
    }

    public static final class MethodSignature extends MemberSignature {
        private final String name;
        private final String desc;

        public String getMemberName() {
            return this.name;
        }

        public String getMemberDesc() {
            return this.desc;
        }

        @Override
        public String asString() {
            // There is no separator, so name "run" with desc "()V" prints "run()V".
            return this.getMemberName() + this.getMemberDesc();
        }

        public MethodSignature(String name, String desc) {
            super(null);
            yC0.i(name, "name");
            yC0.i(desc, "desc");
            this.name = name;
            this.desc = desc;
        }

        /**
         * Builds a new instance from the arguments; neither value is taken from this object.
         */
        public final MethodSignature copy(String name, String desc) {
            yC0.i(name, "name");
            yC0.i(desc, "desc");
            return new MethodSignature(name, desc);
        }

        // Bit 1 of mask keeps the current name, bit 2 keeps the current desc
        public static MethodSignature copyDefaults(MethodSignature methodSignature, String name, String desc, int mask, Object o) {
            if ((mask & 1) != 0) {
                name = methodSignature.name;
            }

            if ((mask & 2) != 0) {
                desc = methodSignature.desc;
            }

            // Example: mask 1 on run()V with the arguments "x" and "(I)V" keeps run and yields
            // run(I)V, while mask 3 yields a copy equal to the original.
            return methodSignature.copy(name, desc);
        }

        @Override
        public int hashCode() {
            int result = this.name.hashCode();
            result = result * 31 + this.desc.hashCode();
            return result;
        }

        @Override
        public boolean equals(Object other) {
            if (this != other) {
                if (!(other instanceof MethodSignature)) {
                    return false;
                }

                MethodSignature that = (MethodSignature) other;
                if (!yC0.d(this.name, that.name)) {
                    return false;
                }

                if (!yC0.d(this.desc, that.desc)) {
                    return false;
                }
            }

            return true;
        }
    }
}
