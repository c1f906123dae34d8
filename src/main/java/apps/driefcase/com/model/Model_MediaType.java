/*
 * Carries a media type with its ID, a pincode, and subtotal, taxes and total amounts, all as
 * unparsed strings that start null.
 */
package apps.driefcase.com.model;

public class Model_MediaType
{
    /**
     * The three amounts are stored independently; nothing here checks Total against SubTotal plus
     * Taxes or parses any of them.
     */
    private String MediaType, MediaTypeId, Pincode, SubTotal, Taxes,Total;

    public String getMediaType() {
        return MediaType;
    }

    public String getMediaTypeId() {
        return MediaTypeId;
    }

    public String getPincode() {
        return Pincode;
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

    public void setMediaType(String mediaType) {
        MediaType = mediaType;
    }

    public void setMediaTypeId(String mediaTypeId) {
        MediaTypeId = mediaTypeId;
    }

    public void setPincode(String pincode) {
        Pincode = pincode;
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
