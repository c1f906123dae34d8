/*
 * Wraps an Executor so that each submitted Runnable runs inside SafeRunnable, which passes any
 * thrown Exception to Log2.d instead of letting it propagate.
 */
package unnamed;

import java.util.concurrent.Executor;

class SafeExecutor implements Executor {

  private final Executor executor;

  SafeExecutor(Executor executor) {
    this.executor = executor;
  }

  @Override
  public void execute(Runnable command) {
    executor.execute(new SafeRunnable(command));
  }

  static class SafeRunnable implements Runnable {
    private final Runnable runnable;

    SafeRunnable(Runnable runnable) {
      this.runnable = runnable;
    }

    @Override
    public void run() {
      try {
        runnable.run();
      } catch (Exception ex) {
        // Errors are not Exceptions and still propagate.
        Log2.d("Executor", "Background execution failure.", ex);
      }
    }
  }
}
