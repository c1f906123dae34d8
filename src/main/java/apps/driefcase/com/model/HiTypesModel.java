/*
 * Wraps an array of hi type strings, which stays null until setHiTypes assigns one.
 */
package apps.driefcase.com.model;

public class HiTypesModel {
    public String[] hiTypes;

    public String[] getHiTypes() {
        return hiTypes;
    }

    public void setHiTypes(String[] hiTypes) {
        this.hiTypes = hiTypes;
    }
}
