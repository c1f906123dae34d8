package unnamed;

import apps.driefcase.com.model.DoctorBookSlot;

/**
 * Books (initialises) a doctor's slot with the EUA server.
 */
public interface SlotBooker {

    void book(DoctorBookSlot doctorBookSlot);
}
