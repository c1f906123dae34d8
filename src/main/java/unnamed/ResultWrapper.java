/*
 * Holds the Task2 it was created from in a public final field.
 */
package unnamed;

/* package */ final class ResultWrapper {

  public final Task2 source;

  public ResultWrapper(Task2 source) {
    this.source = source;
  }
}
