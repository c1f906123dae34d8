/*
 * Pairs a UserId with a list of DocumentIdModel entries; the constructor starts the list empty,
 * not null.
 */
package apps.driefcase.com.model;

import java.util.ArrayList;

public class GetCareContextRefNumberRequest {
    ArrayList<DocumentIdModel> DocumentList;
    public String UserId = "";

    public GetCareContextRefNumberRequest() {
        this.DocumentList = new ArrayList<>();
    }

    /**
     * Returns the live list, so adding to it changes this request; after setDocumentList(null)
     * this returns null.
     */
    public ArrayList<DocumentIdModel> getDocumentList() {
        return this.DocumentList;
    }

    public String getUserId() {
        return this.UserId;
    }

    public void setDocumentList(ArrayList<DocumentIdModel> documentList) {
        this.DocumentList = documentList;
    }

    public void setUserId(String userId) {
        this.UserId = userId;
    }
}
