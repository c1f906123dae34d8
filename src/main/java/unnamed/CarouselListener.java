package unnamed;

/**
 * Told which ABHA address a row of AbhaAddressAdapter2 picked: one address, or the whole list
 * with the picked one.
 */
public interface CarouselListener {

    void onAddressSelected(String abhaAddress, String value);

    void onAddressListSelected(String[] addresses, String abhaAddress, String number, String value);
}
