/*
 * Declares the two calls of the my-tokens screen: fetching booked tokens for a list of user
 * details, and fetching one queue's current token.
 */
package apps.driefcase.com.appointments.booktoken;

import apps.driefcase.com.appointments.booktoken.model.GetUserBookedRequestModel;

import java.util.ArrayList;

public interface MyTokenPresenter {

    void getUserBookedToken(ArrayList<GetUserBookedRequestModel> userDetailIdList);
    void getCurrentToken(String doctorId, String locationId, String tokenId, String appointmentId);
}
