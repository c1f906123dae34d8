/*
 * Groups a name, an initial text and a detail id with a list of HealthListChildModel items, so one
 * title holds its child entries.
 */
package apps.driefcase.com.model;

import java.util.ArrayList;

public class HealthTitleGroupModel {

    private String Name;
    private String InitialText;
    private String DetailId;
    /**
     * Has no default, so getItems returns null until setItems runs; the stored list is the
     * caller's own reference, not a copy.
     */
    private ArrayList< HealthListChildModel> Items;

    public String getDetailId() {
        return DetailId;
    }

    public String getInitialText() {
        return InitialText;
    }

    public ArrayList<HealthListChildModel> getItems() {
        return Items;
    }

    public String getName() {
        return Name;
    }


    public void setDetailId(String detailId) {
        DetailId = detailId;
    }

    public void setInitialText(String initialText) {
        InitialText = initialText;
    }

    public void setItems(ArrayList<HealthListChildModel> items) {
        Items = items;
    }

    public void setName(String name) {
        Name = name;
    }
}
