/*
 * Request to update a member's Cowin beneficiary reference id, mobile number and updater.
 */
package apps.driefcase.com.requestmodels;

public class CowinUpdateMemberRequestModel extends RequestBaseModel {
    public String CowinBeneficiaryRefID;
    public String MobileNumber;
    public String UpdatedBy;
    public String UserId;
}
