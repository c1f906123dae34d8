package unnamed;

import apps.driefcase.com.model.AddCareContextRequest;
import apps.driefcase.com.model.CheckAddCareContextStatusRequest;

import java.util.ArrayList;

/**
 * Links documents to an ABHA address as a care context. Answers go to a HealthDetailListener.
 */
public interface HealthDetailApi {
    void checkCareContextStatus(CheckAddCareContextStatusRequest checkAddCareContextStatusRequest);

    void addCareContext(AddCareContextRequest addCareContextRequest);

    void getUserHealthIdList(boolean withCareContext, ArrayList documentList, String memberId);

    void getCareContextRefNumber(ArrayList documentList);
}
