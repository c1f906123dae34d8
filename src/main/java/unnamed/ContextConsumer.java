/*
 * Callback that receives an Android Context to act on.
 */
package unnamed;

import android.content.Context;

public interface ContextConsumer {
  void consume(Context context);
}
