/*
 * Passes a caller-built Intent through unchanged for launching, and wraps the returned result code
 * and data Intent as an ActivityResult.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;

public final class IntentResultContract extends ResultContract<Intent, ActivityResult> {
    public static final Companion INSTANCE = new Companion(null);

    @Override
    public Intent createIntent(Context context, Intent input) {
        // Both arguments are required non-null even though the context is not otherwise used.
        ParamChecks.requireNotNull(context, "context");
        ParamChecks.requireNotNull(input, "input");
        return input;
    }

    @Override
    public ActivityResult parseResult(int resultCode, Intent intent) {
        return new ActivityResult(resultCode, intent);
    }

    /**
     * Empty holder exposed as INSTANCE; the public marker constructor only delegates to the
     * private no-argument one.
     */
    public static final class Companion {
        public Companion(ConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }
}
