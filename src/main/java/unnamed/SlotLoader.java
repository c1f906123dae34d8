/*
 * Declares how a doctor's bookable slots are requested and the slot selection opened.
 */
package unnamed;

import apps.driefcase.com.model.GetDoctorSlotListRequestModel;
import apps.driefcase.com.model.PatientDetailClass;

/**
 * Loads a doctor's bookable slots and opens the slot selection with them.
 */
public interface SlotLoader {

    /**
     * Apart from the request model and the patient, each argument is a doctor or provider detail
     * passed through as text for the selection.
     */
    void requestSlots(GetDoctorSlotListRequestModel requestModel, String doctorHospitalName, String dname,
                      String doctorEducation, String doctorHprId, String doctorLanguages, String doctorExperience,
                      String doctorFees, String doctorMaxFees, String doctorUpi, String doctorHprIdNumber,
                      String doctorFollowUp, String doctorFirstConsultation, String doctorGroupConsultation,
                      String doctorImage, String hspaLogo, String hspaName,
                      PatientDetailClass patientDetail);

    void resetCounter();
}
