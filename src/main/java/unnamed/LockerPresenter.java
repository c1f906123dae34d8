package unnamed;

/**
 * Loads the lockers of an ABHA address, then one locker's details when its row is opened.
 */
public interface LockerPresenter {

    void loadLockers(String accessToken, String healthId);

    void loadLockerDetails(String accessToken, String lockerId);
}
