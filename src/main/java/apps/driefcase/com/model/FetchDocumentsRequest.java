/*
 * Request to fetch documents, naming a patient and a hip, each a small nested class holding one
 * id.
 */
package apps.driefcase.com.model;

public class FetchDocumentsRequest {

    public PatientClass patient;
    public HipClass hip;

    /**
     * Static nested class, so it can be made without a FetchDocumentsRequest; its id has a setter
     * but no getter.
     */
    public static class PatientClass {
        String id;

        public void setId(String patientId) {
            this.id = patientId;
        }
    }

    public static class HipClass {
        String id;

        public void setId(String hipIdFor) {
            this.id = hipIdFor;
        }
    }

    /**
     * Stores the given object by reference; both hip and patient are null until set.
     */
    public void setHip(HipClass hip) {
        this.hip = hip;
    }

    public void setPatient(PatientClass patient) {
        this.patient = patient;
    }

}
