/*
 * Holds a list of media types with their pricing in Result. Each entry carries an id, a name, and
 * subtotal, taxes and total amounts.
 */
package apps.driefcase.com.responsemodels;

import java.util.ArrayList;

public class GetMediaTypeListResponseModel extends ResponseBaseModel {
    public GetMediaTypeListResponseModelWrapper Result;


    public GetMediaTypeListResponseModel() {

  }
  public class GetMediaTypeListResponseModelWrapper{
      public ArrayList<GetMediaTypeLisWrapper> lstMediaTypeList;

  }
  public class GetMediaTypeLisWrapper{
      public String MediaTypeId;
      public String MediaType;
      /**
       * The amounts are strings, so any sum needs parsing first.
       */
      public String SubTotal;
      public String Taxes;
      public String Total;
  }
}
