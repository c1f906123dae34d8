/*
 * Pairs a slot label with its document-service time-slot ID; the slot is a plain string, so no
 * time range is parsed or checked.
 */
package apps.driefcase.com.model;

public class Model_Timeslot
{
    private String Slot,DocumentServiceTimeSlotId;

    public String getDocumentServiceTimeSlotId() {
        return DocumentServiceTimeSlotId;
    }

    public String getSlot() {
        return Slot;
    }

    public void setDocumentServiceTimeSlotId(String documentServiceTimeSlotId) {
        DocumentServiceTimeSlotId = documentServiceTimeSlotId;
    }

    public void setSlot(String slot) {
        Slot = slot;
    }
}
