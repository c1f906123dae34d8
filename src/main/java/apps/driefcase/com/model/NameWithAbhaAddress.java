/*
 * Groups a name and a user ID with a list of ABHA address strings.
 */
package apps.driefcase.com.model;

import java.util.ArrayList;

public class NameWithAbhaAddress
{
    private String name,userId;
    /**
     * The list is stored and returned by reference, so changes a caller makes to it show up here;
     * it is null until set.
     */
    private ArrayList<String> abhaAddress;

    public ArrayList<String> getAbhaAddress() {
        return abhaAddress;
    }

    public String getName() {
        return name;
    }

    public String getUserId() {
        return userId;
    }

    public void setAbhaAddress(ArrayList<String> abhaAddress) {
        this.abhaAddress = abhaAddress;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
