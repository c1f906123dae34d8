/*
 * Holds one city entry: an ID, a name, a pincode, a deletion flag and a set of price figures, all
 * kept as strings exactly as set. No value is parsed, validated or computed here, so every field
 * stays null until its setter runs.
 */
package apps.driefcase.com.model;

public class Model_City
{
    private String CityId;
    /**
     * Percentages and amounts are strings, so callers must parse them before doing arithmetic, and
     * an unparsable value fails at that point, not here.
     */
    private String DiscountPercentage;
    private String DiscountedPrice;
    /**
     * IsDeleted is a string, not a boolean, so whoever reads it decides which values it accepts.
     */
    private String IsDeleted;
    private String Name;
    private String Pincode;
    private String ServiceTaxPercent;
    /**
     * SubTotal, Taxes and Total are stored independently; nothing checks that SubTotal plus Taxes
     * equals Total, or that DiscountedPrice follows from DiscountPercentage.
     */
    private String SubTotal;
    private String Taxes;
    private String Total;

    public String getCityId() {
        return CityId;
    }

    public String getDiscountPercentage() {
        return DiscountPercentage;
    }

    public String getDiscountedPrice() {
        return DiscountedPrice;
    }

    public String getIsDeleted() {
        return IsDeleted;
    }

    public String getName() {
        return Name;
    }

    public String getPincode() {
        return Pincode;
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

    public void setCityId(String cityId) {
        CityId = cityId;
    }

    public void setDiscountPercentage(String discountPercentage) {
        DiscountPercentage = discountPercentage;
    }

    public void setDiscountedPrice(String discountedPrice) {
        DiscountedPrice = discountedPrice;
    }

    public void setIsDeleted(String isDeleted) {
        IsDeleted = isDeleted;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setPincode(String pincode) {
        Pincode = pincode;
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
