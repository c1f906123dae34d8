/*
 * Response whose Result holds one detail id.
 */
package apps.driefcase.com.responsemodels;

public class AddMemberDetailsResponseModel extends ResponseBaseModel {
    public CheckAccessResponseModelWrapper Result;

    public class CheckAccessResponseModelWrapper {
        /**
         * Package-private, so code outside this package reads and writes it only through
         * getDetailID and setDetailID.
         */
        String DetailId;

        public String getDetailID() {
            return DetailId;
        }

        public void setDetailID(String detailID) {
            DetailId = detailID;
        }
    }
}
