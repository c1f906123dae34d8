/*
 * Holds option values keyed by o91 and feeds them into a message digest. b walks the entries by
 * index and lets each key write its own value through g. getValue falls back to the key's c() when
 * no value is stored. equals and hashCode delegate to the value map, and set and remove return
 * this so calls can be chained.
 */
package unnamed;

import java.security.MessageDigest;

/**
 * Keyed option values that contribute to a message digest.
 */
public final class Options2 implements RJ0 {
    private final ge values = new Bt();

    private static void updateEntry(o91 optionKey, Object value
            , MessageDigest messageDigest) {
        optionKey.g(value, messageDigest);
    }

    @Override
    public void b(MessageDigest messageDigest) {
        for (int i = 0; i < values.size(); i++) {
            o91 key = (o91) values.g(i);
            Object value = values.k(i);

            updateEntry(key, value, messageDigest);
        }
    }

    public Object getValue(o91 key) {
        return values.containsKey(key) ? values.get(key) : key.c();
    }

    public void putAll(Options2 other) {
        values.h(other.values);
    }

    public Options2 remove(o91 key) {
        values.remove(key);
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Options2) {
            Options2 other = (Options2) o;
            return this.values.equals(other.values);
        }
        return false;
    }

    public Options2 set(o91 key, Object value) {
        values.put(key, value);
        return this;
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return "Options{"
                + "values=" + values
                + '}';
    }
}
