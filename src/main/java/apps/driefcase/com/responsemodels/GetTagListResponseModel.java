/*
 * Holds tags in Result: a single Tag string and a TagList whose entries each carry one Tag.
 */
package apps.driefcase.com.responsemodels;

import java.util.ArrayList;

public class GetTagListResponseModel extends ResponseBaseModel
{
    public CheckAccessResponseModelWrapper Result;

    public GetTagListResponseModel() {
    }

    public class CheckAccessResponseModelWrapper{

        /**
         * This Tag is separate from the Tag in each list entry, and nothing here keeps the two in
         * step.
         */
        public String Tag;

        public ArrayList<MembersWrapper> TagList;

        public CheckAccessResponseModelWrapper() {
        }
    }

    public class MembersWrapper{

        public String Tag;

        public MembersWrapper() {
        }
    }
}
