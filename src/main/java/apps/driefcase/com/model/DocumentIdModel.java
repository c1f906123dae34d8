/*
 * Carries a single document id string, with a getter and setter, in a Serializable holder.
 */
package apps.driefcase.com.model;

import java.io.Serializable;

/**
 * Implementing Serializable lets this object go through Java serialization; it has only a String
 * field, which is itself serializable.
 */
public class DocumentIdModel implements Serializable {
    /**
     * Public and preset to "", so it can be read or written directly and is never null unless
     * assigned null.
     */
    public String DocumentID = "";

    public String getDocumentID() {
        return DocumentID;
    }

    public void setDocumentID(String documentID) {
        DocumentID = documentID;
    }
}
