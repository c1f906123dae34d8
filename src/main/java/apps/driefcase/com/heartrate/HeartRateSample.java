package apps.driefcase.com.heartrate;

import java.util.Date;

/**
 * Timestamped value: an Integer for raw samples, a Float for normalized ones.
 */
public class HeartRateSample {
    final Date timestamp;
    final Object value;

    HeartRateSample(Date timestamp, Object value) {
        this.timestamp = timestamp;
        this.value = value;
    }
}
