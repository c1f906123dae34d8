/*
 * Groups document list entries under one heading: a name, user id, detail id, initial text, a
 * numeric document type and the list of child entries.
 */
package apps.driefcase.com.model;

import java.util.ArrayList;

public class DocumentTitleGroupModel {

    private String Name;
    private String UserId;
    private String DetailId;
    private String InitialText;
    /**
     * An int here, while DocumentListChildModel keeps DocumentType as a String, so a comparison
     * between them needs a conversion.
     */
    private int DocumentType;
    /**
     * Null until setItems is called, so iterate only after a null check; the list is stored and
     * returned as the same object.
     */
    private ArrayList<DocumentListChildModel> Items;

    public String getDetailId() {
        return DetailId;
    }

    public int getDocumentType() {
        return DocumentType;
    }

    public String getInitialText() {
        return InitialText;
    }

    /**
     * Returns the stored list itself, so adding to or removing from the result changes this
     * group's contents.
     */
    public ArrayList<DocumentListChildModel> getItems() {
        return Items;
    }

    public String getName() {
        return Name;
    }

    public String getUserId() {
        return UserId;
    }

    public void setDetailId(String detailId) {
        DetailId = detailId;
    }

    public void setDocumentType(int documentType) {
        DocumentType = documentType;
    }

    public void setInitialText(String initialText) {
        InitialText = initialText;
    }

    public void setItems(ArrayList<DocumentListChildModel> items) {
        Items = items;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }
}
