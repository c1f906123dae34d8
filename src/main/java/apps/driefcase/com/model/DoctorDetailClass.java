/*
 * Holds a doctor's profile as eight strings: education, experience, first consultation, follow up,
 * group consultation, hpr_id, languages and upi_id. All start null, and each has a plain getter
 * and setter, so nothing is parsed or checked here.
 */
package apps.driefcase.com.model;

public class DoctorDetailClass {

    private String education;
    private String experience;
    /**
     * Snake-case field names carry over into the accessor names, as in getFirst_consultation and
     * setFollow_up.
     */
    private String first_consultation;
    private String follow_up;
    private String groupConsultation;
    private String hpr_id;
    /**
     * Languages is a single string rather than a list, so any split into separate languages
     * happens outside this class.
     */
    private String languages;
    private String upi_id;

    public String getEducation() {
        return education;
    }

    public String getExperience() {
        return experience;
    }

    public String getFirst_consultation() {
        return first_consultation;
    }

    public String getFollow_up() {
        return follow_up;
    }

    public String getGroupConsultation() {
        return groupConsultation;
    }

    public String getHpr_id() {
        return hpr_id;
    }

    public String getLanguages() {
        return languages;
    }

    public String getUpi_id() {
        return upi_id;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public void setExperience(String experience) {
        this.experience = experience;
    }

    public void setFirst_consultation(String first_consultation) {
        this.first_consultation = first_consultation;
    }

    public void setFollow_up(String follow_up) {
        this.follow_up = follow_up;
    }

    public void setGroupConsultation(String groupConsultation) {
        this.groupConsultation = groupConsultation;
    }

    public void setHpr_id(String hpr_id) {
        this.hpr_id = hpr_id;
    }

    public void setLanguages(String languages) {
        this.languages = languages;
    }

    public void setUpi_id(String upi_id) {
        this.upi_id = upi_id;
    }
}
