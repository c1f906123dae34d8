/*
 * Callback contract for visiting a ClassDescriptor, plus a shared singleton implementation whose
 * visit only rejects a null argument.
 */
package unnamed;

public interface ClassDescriptorVisitor {
    void visit(ClassDescriptor classDescriptor);

    public static final class NoOpVisitor implements ClassDescriptorVisitor {
        private NoOpVisitor() {}

        @Override
        public void visit(ClassDescriptor classDescriptor) {
            Intrinsics.checkNotNullParameter(classDescriptor, "classDescriptor");
        }

        public static final NoOpVisitor INSTANCE = new NoOpVisitor();
    }
}
