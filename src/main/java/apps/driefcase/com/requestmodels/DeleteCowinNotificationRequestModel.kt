/*
 * Request body naming which vaccine notification to delete and for which user; Gson writes the
 * fields under the keys VaccineID and UserId.
 */
package apps.driefcase.com.requestmodels

import com.google.gson.annotations.SerializedName

class DeleteCowinNotificationRequestModel: RequestBaseModel() {


    @SerializedName("VaccineID")
    var VaccineID:String?= null


    @SerializedName("UserId")
    var UserId:String? = null
}
