/*
 * Stateless callback that casts its input to FunctionSignature and returns SignatureUtils.describe
 * for it.
 */
package unnamed;

class TransformFunction implements Callback2 {

    public static final TransformFunction INSTANCE = new TransformFunction();

    public TransformFunction() {}

    @Override
    public Object invoke(Object input) {
        return SignatureUtils.describe((FunctionSignature) input);
    }

}
