package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The locker list: the lockers of an ABHA address, then each locker's details by locker id.
 */
public interface LockerListener {

    void setLockers(ArrayList lockers);

    void updateLockerStatus(HashMap lockerDetails);
}
