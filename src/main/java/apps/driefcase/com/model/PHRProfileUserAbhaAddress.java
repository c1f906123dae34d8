/*
 * Holds the full name, PHR address and profile photo of one ABHA address; the fields have no
 * setters, so only same-package code or reflection can fill them.
 */
package apps.driefcase.com.model;

import org.json.JSONArray;

public class PHRProfileUserAbhaAddress extends JSONArray implements java.io.Serializable
{
    String fullName,phrAddress,profilePhoto;

    public String getFullName()
    {
        return fullName;
    }

    public String getPhrAddress()
    {
        return phrAddress;
    }

    public String getProfilePhoto()
    {
        return profilePhoto;
    }
}
