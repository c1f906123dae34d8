/*
 * Request body carrying only the user id, which Gson writes under the key UserId.
 */
package apps.driefcase.com.requestmodels

import com.google.gson.annotations.SerializedName

class GetAllCowinNotififcationRequestModel: RequestBaseModel() {

    @SerializedName("UserId")
    var UserId:String? = null
}
