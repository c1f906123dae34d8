package apps.driefcase.com.model;

/**
 * The doctor (agent) of a slot, as the doctor search answers it: id, name and gender.
 */
public class DoctorSlotAgentClass {

    private String id;
    private String name;
    private String gender;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getGender() {
        return gender;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }
}
