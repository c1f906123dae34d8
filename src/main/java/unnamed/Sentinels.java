/*
 * Interface whose nested Instance class can be created only inside itself, so INSTANCE is the only
 * object of that type made here.
 */
package unnamed;

public interface Sentinels {
    public final class Instance implements Sentinels {
        public static final Instance INSTANCE = new Instance();

        private Instance() // private constructor for singleton
        {
        }
    }
}
