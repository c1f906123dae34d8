/*
 * Request holding one referral code string.
 */
package apps.driefcase.com.requestmodels;

public class VerifyRefarralCodeRequestModel extends RequestBaseModel {
    public String ReferralCode;
}
