/*
 * Request body describing a notification subscription: a user, a set of filter flags, and a
 * location given by district, state and pincode. Gson writes each field under its annotated key.
 */
package apps.driefcase.com.requestmodels

import com.google.gson.annotations.SerializedName

class InsertCowinNotificationRequestModel: RequestBaseModel() {


    @SerializedName("UserId")
    var UserId:String? = null


    /**
     * The Is-prefixed filters are Int rather than Boolean, so they go out as numbers; all of them
     * start null.
     */
    @SerializedName("IsFourtyFivePlus")
    var IsFourtyFivePlus:Int? = null

    @SerializedName("IsEighteenPlus")
    var IsEighteenPlus:Int? = null

    @SerializedName("IsCovishield")
    var IsCovishield:Int? = null


    @SerializedName("IsCovaxin")
    var IsCovaxin:Int? = null

    @SerializedName("IsSputnik")
    var IsSputnik:Int? = null



    @SerializedName("IsDose1")
    var IsDose1:Int? = null


    @SerializedName("IsDose2")
    var IsDose2:Int? = null


    @SerializedName("IsFree")
    var IsFree:Int? = null


    @SerializedName("IsPaid")
    var IsPaid:Int? = null

    /**
     * The district and state ids are Int here, while GetAllDistrictResponseModel and
     * GetAllStatesResponseModel hold them as strings, so callers must convert them when filling
     * this request.
     */
    @SerializedName("DistrictID")
    var DistrictID:Int? = null

    @SerializedName("DistrictName")
    var DistrictName:String? = null

    @SerializedName("StateID")
    var StateID:Int? = null

    @SerializedName("StateName")
    var StateName:String? = null

    @SerializedName("Pincode")
    var Pincode:Int? = null


}
