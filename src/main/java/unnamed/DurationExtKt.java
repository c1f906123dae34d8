/*
 * Converts a Duration to milliseconds with toMillis, which throws ArithmeticException on overflow.
 */
package unnamed;

import java.time.Duration;

public abstract class DurationExtKt {
    public static final long toLongMillis(Duration duration) {
        yC0.i(duration, "<this>");
        return duration.toMillis();
    }
}
