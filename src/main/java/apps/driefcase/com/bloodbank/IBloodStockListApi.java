/*
 * Declares the lookups for blood types, groups, states and districts, plus the bank search; each
 * returns void.
 */
package apps.driefcase.com.bloodbank;

public interface IBloodStockListApi {
    void getBloodType();

    void getBloodGroup();

    void getStatesList();

    void getStateDistrictByPinCode(String pinCode);

    void getDistrictsList(String stateCode);

    void searchBloodBank(SearchBloodBankRequest bloodBankRequest);
}
