/*
 * Describes one menu entry by image URL, menu id, parent id, title, short code and an integer sort
 * order; all strings start null and sortOrder starts at 0.
 */
package apps.driefcase.com.model;

public class MenuDetails {

    /**
     * imageUrl is kept as a string; no parsing or loading happens here.
     */
    private String imageUrl;
    private String menuId;
    private String parentId;
    private String menuTitle;
    private String shortCode;
    /**
     * A plain int with no range check; zero or negative values are stored as given.
     */
    private int sortOrder;


    public String getImageUrl() {
        return imageUrl;
    }

    public String getMenuId() {
        return menuId;
    }

    public String getMenuTitle() {
        return menuTitle;
    }

    public String getParentId() {
        return parentId;
    }

    public String getShortCode() {
        return shortCode;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setMenuId(String menuId) {
        this.menuId = menuId;
    }

    public void setMenuTitle(String menuTitle) {
        this.menuTitle = menuTitle;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setShortCode(String shortCode) {
        this.shortCode = shortCode;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }
}
