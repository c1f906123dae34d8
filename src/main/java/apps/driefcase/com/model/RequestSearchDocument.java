/*
 * Carries SearchText and UserId on top of whatever RequestBaseModel holds; both start as empty
 * strings, so the getters return "" until a value is set.
 */
package apps.driefcase.com.model;

import apps.driefcase.com.requestmodels.RequestBaseModel;

public class RequestSearchDocument extends RequestBaseModel {

    String SearchText = "";
    String UserId = "";

    public String getSearchText() {
        return SearchText;
    }

    public String getUserId() {
        return UserId;
    }

    public void setSearchText(String searchText) {
        SearchText = searchText;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }
}
