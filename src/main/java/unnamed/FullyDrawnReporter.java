/*
 * Fires a one-time fully-drawn report under a shared lock. When reportIfDone sees no outstanding
 * reporters and no earlier report, it invokes reportFullyDrawn and then b, which sets the done
 * flag, runs each queued callback and empties the list. c reads the done flag under the same lock.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public final class FullyDrawnReporter {
   private int reporterCount;
   private boolean reportPosted;
   private boolean reportedFullyDrawn;
   private final Executor executor;
   private final Xm0 reportFullyDrawn;
   private final Object lock;
   private final List<Xm0> onReportCallbacks;
   private final Runnable reportRunnable;

   public FullyDrawnReporter(Executor executor, Xm0 reportFullyDrawn) {
      this.executor = executor;
      this.reportFullyDrawn = reportFullyDrawn;
      this.lock = new Object();
      this.onReportCallbacks = new ArrayList<>();
      this.reportRunnable = () -> reportIfDone(this);
   }

   // Reports once nothing is pending and the report has not happened yet.
   private static final void reportIfDone(FullyDrawnReporter reporter) {
      synchronized (reporter.lock) {
         // reportPosted is cleared on every run, whether or not the report fires.
         reporter.reportPosted = false;
         if (reporter.reporterCount == 0 && !reporter.reportedFullyDrawn) {
            reporter.reportFullyDrawn.invoke();
            reporter.b();
         }
      }
   }

   public final boolean c() {
      synchronized (this.lock) {
         return this.reportedFullyDrawn;
      }
   }

   public final void b() {
      synchronized (this.lock) {
         // The flag is set before callbacks run; since synchronized is reentrant, a callback
         // calling c on this thread sees true.
         this.reportedFullyDrawn = true;
         for (Xm0 callback : this.onReportCallbacks) {
            callback.invoke();
         }
         this.onReportCallbacks.clear();
      }
   }
}
