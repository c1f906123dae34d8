/*
 * Adapts Converter.convert to Callback2 by casting each argument to Expression.
 */
package unnamed;

class ConverterFunction implements Callback2 {

  public static final ConverterFunction INSTANCE = new ConverterFunction();

  public ConverterFunction() {
  }

  @Override
  public Object invoke(Object expression) {
    return Converter.convert((Expression) expression);
  }
}
