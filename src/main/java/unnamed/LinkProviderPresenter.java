package unnamed;

/**
 * Lookups of the link-provider screen: providers by name/state/district, states, districts,
 * government programmes and the patient's own details.
 */
public interface LinkProviderPresenter {

    void getProviders(String sortByKey, String stateCode, String districtCode);

    void getPatientInfo();

    void getGovernmentProgram();

    void getDistrict(String code);

    void getState();
}
