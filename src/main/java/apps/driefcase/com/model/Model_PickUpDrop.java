/*
 * Represents one selectable option: a name, image URL and courier vendor ID, pricing strings, and
 * a checked flag. Amounts and percentages are strings, so no arithmetic or validation happens
 * here.
 */
package apps.driefcase.com.model;

public class Model_PickUpDrop
{
    /**
     * DiscountPercentage and DiscountedPrice are the only private strings; they can be changed
     * only through their setters.
     */
    private	String DiscountPercentage,DiscountedPrice;
    /**
     * These fields are public as well as having setters, so they can be written directly,
     * bypassing the setters. Total is never computed from SubTotal, Taxes or ServiceTaxPercent;
     * each value is stored as given.
     */
    public String Taxes,SubTotal,
            ServiceTaxPercent,Name,
            Total,ImageUrl,CourierVendorId;
    /**
     * isChecked is false on a new object and is the only non-string state; it tracks selection
     * separately from the pricing values.
     */
    private boolean	isChecked;

    public String getCourierVendorId() {
        return CourierVendorId;
    }

    public String getDiscountPercentage() {
        return DiscountPercentage;
    }

    public String getDiscountedPrice() {
        return DiscountedPrice;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public String getName() {
        return Name;
    }

    public String getServiceTaxPercent() {
        return ServiceTaxPercent;
    }

    public String getSubTotal() {
        return SubTotal;
    }

    public String getTaxes() {
        return Taxes;
    }

    public String getTotal() {
        return Total;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public void setCourierVendorId(String courierVendorId) {
        CourierVendorId = courierVendorId;
    }

    public void setDiscountPercentage(String discountPercentage) {
        DiscountPercentage = discountPercentage;
    }

    public void setDiscountedPrice(String discountedPrice) {
        DiscountedPrice = discountedPrice;
    }

    public void setImageUrl(String imageUrl) {
        ImageUrl = imageUrl;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setServiceTaxPercent(String serviceTaxPercent) {
        ServiceTaxPercent = serviceTaxPercent;
    }

    public void setSubTotal(String subTotal) {
        SubTotal = subTotal;
    }

    public void setTaxes(String taxes) {
        Taxes = taxes;
    }

    public void setTotal(String total) {
        Total = total;
    }
}
