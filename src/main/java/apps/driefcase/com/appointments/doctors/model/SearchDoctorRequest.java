/*
 * Request model that adds one search text to RequestBaseModel; it stays null until setSearchText
 * is called.
 */
package apps.driefcase.com.appointments.doctors.model;

import apps.driefcase.com.requestmodels.RequestBaseModel;

public class SearchDoctorRequest extends RequestBaseModel {

    private String SearchText;

    public String getSearchText() {
        return SearchText;
    }

    public void setSearchText(String searchText) {
        SearchText = searchText;
    }
}
