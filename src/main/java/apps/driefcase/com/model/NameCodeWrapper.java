package apps.driefcase.com.model;

/**
 * A name with its code (state, district, speciality ...).
 */
public class NameCodeWrapper {

    public String code;
    public String name;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
