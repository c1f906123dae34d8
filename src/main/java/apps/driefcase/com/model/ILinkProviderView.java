/*
 * Lists the callbacks a view implements to receive states, districts, provider and government
 * program lists, patient info and a selected program, or an error message that hides the providers
 * list.
 */
package apps.driefcase.com.model;

import java.util.ArrayList;

public interface ILinkProviderView {

    void setDistrict(ArrayList<NameCodeWrapper> districtsList);

    void setGovernmentProgram(ArrayList<ProviderDetail> govProgramList);

    void setProviderList(ArrayList<ProviderDetail> providerList);


    void hideProvidersList(String errorMsg);

     void setState(ArrayList<NameCodeWrapper> stateList) ;

    void setPatientInfo(PatientInfoResponse patientInfoResponse) ;


    void setSelectedGovProgram(ProviderDetail model);
}
