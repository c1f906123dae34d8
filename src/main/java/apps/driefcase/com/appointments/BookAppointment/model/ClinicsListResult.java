/*
 * Result part of the clinic-location response: a single list of locations, which the presenter
 * passes whole to setClinicsList.
 */
package apps.driefcase.com.appointments.BookAppointment.model;

import java.util.List;

public class ClinicsListResult {

    private List<LocationListWrapper> LocationList;

    public List<LocationListWrapper> getLocationList() {
        return LocationList;
    }

    public void setLocationList(List<LocationListWrapper> locationList) {
        LocationList = locationList;
    }
}
