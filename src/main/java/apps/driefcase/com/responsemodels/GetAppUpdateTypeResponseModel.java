/*
 * Response whose Result carries two primitive flags, forced update and user not found, both false
 * when unset.
 */
package apps.driefcase.com.responsemodels;

public class GetAppUpdateTypeResponseModel extends ResponseBaseModel {
    public GetAppUpdateTypeResultWrapper Result;

    public class GetAppUpdateTypeResultWrapper {
       public boolean IsUpdateForcefully;
       public boolean IsUserNotFound;
    }
}
