package unnamed;

/** Holder of a no-op method. */
public abstract class NoOp {

  /** A no-op method. */
  public static void noop() {}
}
