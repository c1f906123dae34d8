/*
 * Holds a slot id string for a doctor slot's tags.
 */
package apps.driefcase.com.model;

public class DoctorSlotTagsClass {

    private String SlotId;

    public String getSlotId() {
        return SlotId;
    }

    /**
     * Assigns without this because the parameter differs from the field only in case.
     */
    public void setSlotId(String slotId) {
        SlotId = slotId;
    }
}
