/*
 * Holds one selectable entry for editing a subscription: a name, an id and a selected flag, set
 * together through the only constructor.
 */
package apps.driefcase.com.model;

public class EditSubscriptionHipModel {

    public  String HipId,HipName;
    public boolean isSelected;

    /**
     * Arguments come name first and id second; both are Strings, so swapping them compiles and
     * stores them the wrong way round.
     */
    public EditSubscriptionHipModel(String HipName, String HipId, boolean isSelected) {
        this.HipName = HipName;
        this.isSelected = isSelected;
        this.HipId = HipId;
    }

    public String getHipId()
    {
        return HipId;
    }

    public String getHipName() {
        return HipName;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setHipId(String hipId) {
        HipId = hipId;
    }

    public void setHipName(String hipName) {
        HipName = hipName;
    }

    /**
     * Lets a list toggle selection in place after construction.
     */
    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
