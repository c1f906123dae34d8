package unnamed;

/**
 * Loads the ABHA addresses of the signed-in user.
 */
public interface AbhaAddressPresenter {

    void loadAbhaAddresses();
}
