package apps.driefcase.com.model;

/**
 * One health locker of an ABHA address in the locker list.
 */
public class LockerDetailModel {

    public String lockerId;
    public String lockerName;

    public String getLockerId() {
        return lockerId;
    }

    public String getLockerName() {
        return lockerName;
    }
}
