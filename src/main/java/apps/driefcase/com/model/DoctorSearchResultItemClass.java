/*
 * Describes one doctor search result item: three string identifiers plus a nested descriptor and
 * price, joined into a small object tree.
 */
package apps.driefcase.com.model;

public class DoctorSearchResultItemClass {

    private String category_id,fulfillment_id,id;
    /**
     * Stored by reference, so changes made later to the object passed to setDescriptor show
     * through getDescriptor; it is null until set.
     */
    private DoctorSearchResultDescriptorClass descriptor;
    /**
     * Null until setPrice is called; callers reading getPrice().getValue() must check for null
     * first.
     */
    private DoctorSearchResultPriceClass price;

    public String getCategory_id() {
        return category_id;
    }

    public DoctorSearchResultDescriptorClass getDescriptor() {
        return descriptor;
    }

    public String getFulfillment_id() {
        return fulfillment_id;
    }

    public String getId() {
        return id;
    }

    public DoctorSearchResultPriceClass getPrice() {
        return price;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public void setDescriptor(DoctorSearchResultDescriptorClass descriptor) {
        this.descriptor = descriptor;
    }

    public void setFulfillment_id(String fulfillment_id) {
        this.fulfillment_id = fulfillment_id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPrice(DoctorSearchResultPriceClass price) {
        this.price = price;
    }
}
