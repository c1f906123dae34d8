/*
 * Keeps latitude and longitude as strings, both empty until assigned.
 */
package apps.driefcase.com.model;

public class Location {
    public String latitude ="";
    public String longitude ="";
}
