/*
 * Callbacks through which the dashboard's loaded members, ABHA addresses, services, reels, heart
 * rates and messages reach the screen; the interface fixes only the method shapes.
 */
package unnamed;

import apps.driefcase.com.responsemodels.GetMemberListResponseModel;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * What DashboardImpl shows on the dashboard (DashboardFragment) once its requests answer.
 */
public interface DashboardView {

    void navigateToLogin();

    /**
     * Like the other list callbacks here, it takes a raw ArrayList, so the element type is agreed
     * only between the caller and the implementing view.
     */
    void onAbhaAddressesLoaded(ArrayList abhaAddressSet);

    /**
     * The server answer arrives as an unparsed JSON string, together with whether an address was
     * found.
     */
    void onAbhaAddressListLoaded(String jsonResponse, boolean isAddressFound);

    void handleAppointmentAddress(ArrayList abhaAddressTokens);

    void showFamilyMemberPicker(ArrayList abhaDetails);

    void onItemsLoaded(ArrayList mediaItems);

    void onMemberListLoaded(GetMemberListResponseModel responseModel, boolean isAppStateRefresh);

    void onServiceSelected(String shortcode);

    void showBpmReading(String readingDate, int bpm);

    void showPartnerBanner(String shortcode, String serviceDetailsId);

    void showServices(ArrayList servicesList, ArrayList servicesDetailsList, boolean isOffline);

    void showReturningUserPopup(ArrayList services, String shortCode);

    void showSnackbar(String message);

    void showWeeklyHeartRates(ArrayList sanitisedRates, Comparator dateOrderComparator);
}
