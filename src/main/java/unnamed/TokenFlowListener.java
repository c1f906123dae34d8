package unnamed;

/**
 * Told by TokenDialog, once the token is dismissed, whether the flow goes on with or without an ad.
 */
public interface TokenFlowListener {

    void proceedWithoutAd();

    void proceedWithAd();
}
