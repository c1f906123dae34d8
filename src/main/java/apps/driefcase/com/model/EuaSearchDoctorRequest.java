/*
 * Collects doctor search criteria as strings: name, specialities, hospital or clinic, city, user
 * id, consultation type, date range and languages, plus transaction and message ids. Each property
 * is a plain field behind a getter and setter with no validation or relation between them. All
 * fields start as the empty string except LanguagesSpoken, which starts as null.
 */
package apps.driefcase.com.model;

public class EuaSearchDoctorRequest {

    String DoctorName = "";
    String Specialities = "";
    String HospitalOrClinic = "";
    String City = "";
    String UserID = "";
    String ConsultationType = "";
    /**
     * StartDate and EndDate are free strings; no format is checked and nothing ensures the start
     * comes before the end.
     */
    String StartDate = "";
    String EndDate = "";
    /**
     * The only field without a default, so getLanguagesSpoken returns null until set, where the
     * others return "".
     */
    String LanguagesSpoken;
    /**
     * TxnID and MsgID start empty; set them when a search continues a known transaction.
     */
    String TxnID = "";
    String MsgID = "";

    public String getCity() {
        return City;
    }

    public String getConsultationType() {
        return ConsultationType;
    }

    public String getDoctorName() {
        return DoctorName;
    }

    public String getEndDate() {
        return EndDate;
    }

    public String getHospitalOrClinic() {
        return HospitalOrClinic;
    }

    public String getLanguagesSpoken() {
        return LanguagesSpoken;
    }

    public String getMsgID() {
        return MsgID;
    }

    public String getSpecialities() {
        return Specialities;
    }

    public String getStartDate() {
        return StartDate;
    }

    public String getTxnID() {
        return TxnID;
    }

    public String getUserID() {
        return UserID;
    }

    public void setCity(String city) {
        City = city;
    }

    public void setConsultationType(String consultationType) {
        ConsultationType = consultationType;
    }

    public void setDoctorName(String doctorName) {
        DoctorName = doctorName;
    }

    public void setEndDate(String endDate) {
        EndDate = endDate;
    }

    public void setHospitalOrClinic(String hospitalOrClinic) {
        HospitalOrClinic = hospitalOrClinic;
    }

    public void setLanguagesSpoken(String languagesSpoken) {
        LanguagesSpoken = languagesSpoken;
    }

    public void setMsgID(String msgID) {
        MsgID = msgID;
    }

    public void setSpecialities(String specialities) {
        Specialities = specialities;
    }

    public void setStartDate(String startDate) {
        StartDate = startDate;
    }

    public void setTxnID(String txnID) {
        TxnID = txnID;
    }

    public void setUserID(String userID) {
        UserID = userID;
    }
}
