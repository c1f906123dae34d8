package apps.driefcase.com.activity;

/**
 * Told the consent PIN once it was verified (or newly created).
 */
public interface ConsentPinListener {

    void onPinEntered(String pin);
}
