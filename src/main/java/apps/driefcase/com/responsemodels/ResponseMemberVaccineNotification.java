/*
 * Holds Result with a list of entries that each carry only a MemberId string.
 */
package apps.driefcase.com.responsemodels;

import java.util.ArrayList;

public class ResponseMemberVaccineNotification extends ResponseBaseModel {
    public CheckAccessResponseModelWrapper Result;

    public ResponseMemberVaccineNotification() {
  }
  public class CheckAccessResponseModelWrapper{
      /**
       * Null until assigned, because nothing creates an empty list.
       */
      public ArrayList<MembersWrapper> notificationList;

  }
  public class MembersWrapper{
      public String MemberId;
  }
}
