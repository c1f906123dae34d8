package unnamed;

/**
 * Holds the shared default Factory instance.
 */
public abstract class Defaults {

    /** Default {@link Factory} instance. */
    public static final Factory factory = new DefaultFactory();
}
