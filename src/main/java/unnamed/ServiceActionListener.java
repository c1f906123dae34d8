package unnamed;

import java.util.ArrayList;

/**
 * Told which service a row of OurServicesAdapter picked, and which of its pages to open.
 */
public interface ServiceActionListener {

    void onServiceSelected(ArrayList services, int position);

    void openServiceUrl(String url, String title);
}
