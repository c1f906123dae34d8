/*
 * Receives results for the my-tokens screen: the booked-token list, and one token's current
 * number, deleted flag and id.
 */
package apps.driefcase.com.appointments.booktoken;

import apps.driefcase.com.appointments.booktoken.model.UserBookedTokenModel;

import java.util.ArrayList;

public interface MyTokenView {
    void onGetBookedTokenView(ArrayList<UserBookedTokenModel> alMyTokens);

    void onGetTokenResponse(int token, int isDeleted, String tokenID);
}
