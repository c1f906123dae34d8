package unnamed;

/**
 * Thrown when the retrial limit has been exceeded.
 */
public final class RetrialLimitException extends Exception {

    /**
     * Instantiates a new retrial limit exception.
     *
     * @param limit the limit
     */
    public RetrialLimitException(int limit) {
        // A limit of 3 gives "The retrial limit of 3 has been exceeded!"
        super("The retrial limit of "+limit+" has been exceeded!");
    }
}
