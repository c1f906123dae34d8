/*
 * Wraps the price of a doctor slot quote in a single property; it stays null until set.
 */
package apps.driefcase.com.model;

public class DoctorSlotQuoteClass {

    private DoctorSlotQuotePriceClass price;

    public DoctorSlotQuotePriceClass getPrice() {
        return price;
    }

    public void setPrice(DoctorSlotQuotePriceClass price) {
        this.price = price;
    }


}
