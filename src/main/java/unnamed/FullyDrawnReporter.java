package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public final class FullyDrawnReporter {
   private int d;
   private boolean e;
   private boolean f;
   private final Executor a;
   private final Xm0 b;
   private final Object c;
   private final List<Xm0> g;
   private final Runnable h;

   public FullyDrawnReporter(Executor executor, Xm0 reportFullyDrawn) {
      this.a = executor;
      this.b = reportFullyDrawn;
      this.c = new Object();
      this.g = new ArrayList<>();
      this.h = () -> d(this);
   }

   // Reports once nothing is pending and the report has not happened yet.
   private static final void d(FullyDrawnReporter reporter) {
      synchronized (reporter.c) {
         reporter.e = false;
         if (reporter.d == 0 && !reporter.f) {
            reporter.b.invoke();
            reporter.b();
         }
      }
   }

   public final boolean c() {
      synchronized (this.c) {
         return this.f;
      }
   }

   public final void b() {
      synchronized (this.c) {
         this.f = true;
         for (Xm0 callback : this.g) {
            callback.invoke();
         }
         this.g.clear();
      }
   }
}
