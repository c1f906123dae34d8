/*
 * Supplies a fixed RetryConfig whose first argument is clock.now() plus a constant offset;
 * createFromJson ignores its JSON and returns the same defaults.
 */
package unnamed;

import org.json.JSONObject;

class DefaultConfigProvider implements ConfigProvider {

    /**
     * Creates a default {@link RetryConfig}.
     */
    static RetryConfig createDefaultConfig(Clock clock) {
        BackoffConfig backoffConfig = new BackoffConfig(8, 4);
        RetryFlags retryFlags = new RetryFlags(true, false, false);
        return new RetryConfig(clock.now() + 3600000, backoffConfig, retryFlags, 0, 3600, 10.0d, 1.2d, 60);
    }

    @Override
    public RetryConfig createFromJson(Clock clock, JSONObject json) {
        return createDefaultConfig(clock);
    }
}
