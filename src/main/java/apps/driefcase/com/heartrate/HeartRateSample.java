/*
 * Immutable pair of a capture time and a value of any type.
 */
package apps.driefcase.com.heartrate;

import java.util.Date;

public class HeartRateSample<T> {
    final Date timestamp;
    final T value;

    HeartRateSample(Date timestamp, T value) {
        this.timestamp = timestamp;
        this.value = value;
    }
}
