/*
 * Interface for an element that reports its containing file. NO_SOURCE is a shared placeholder
 * that answers with NamedItem.EMPTY and prints as NO_SOURCE.
 */
package unnamed;

public interface SourceElement {
    public static final SourceElement NO_SOURCE = new SourceElement() {
        @Override
        public NamedItem getContainingFile() {
            NamedItem item = NamedItem.EMPTY;
            // Keeps the non-null contract: if EMPTY were null, the call throws
            // IllegalStateException instead of returning null.
            if (item == null) {
                throwNullReturn(0);
            }

            return item;
        }

        private static void throwNullReturn(int paramInt) {
            String message = String.format("@NotNull method %s.%s must not return null", new Object[]{"kotlin/reflect/jvm/internal/impl/descriptors/SourceElement$1", "getContainingFile"});
            throw new IllegalStateException(message);
        }

        @Override
        public String toString() {
            return "NO_SOURCE";
        }
    };

    NamedItem getContainingFile();
}
