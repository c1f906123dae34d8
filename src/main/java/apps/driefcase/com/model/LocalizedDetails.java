/*
 * Holds a person's name and gender, state, district, village and ward names, and a LocalizedLabels
 * object. Every field is private, starts null and is reached only through its plain getter and
 * setter.
 */
package apps.driefcase.com.model;

public class LocalizedDetails {
    private String name;
    private String gender;
    private String stateName;
    private String districtName;
    private String villageName;
    private String wardName;
    /**
     * Kept as a reference to a separate object; getLocalizedLabels returns that same instance, so
     * changes made through it are shared with this object.
     */
    private LocalizedLabels localizedLabels;

    public String getDistrictName() {
        return districtName;
    }

    public String getGender() {
        return gender;
    }

    public LocalizedLabels getLocalizedLabels() {
        return localizedLabels;
    }

    public String getName() {
        return name;
    }

    public String getStateName() {
        return stateName;
    }

    public String getVillageName() {
        return villageName;
    }

    public String getWardName() {
        return wardName;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setLocalizedLabels(LocalizedLabels localizedLabels) {
        this.localizedLabels = localizedLabels;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public void setVillageName(String villageName) {
        this.villageName = villageName;
    }

    public void setWardName(String wardName) {
        this.wardName = wardName;
    }
}
