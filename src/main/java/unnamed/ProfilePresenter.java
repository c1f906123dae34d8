package unnamed;

/**
 * What the "My ABHA profile" screen asks for: the profile of its ABHA token, and a new consent PIN.
 */
public interface ProfilePresenter {

    void fetchProfile(String xToken);

    void createConsentPin(String pin);
}
