/*
 * Models a district list reply: Gson maps the JSON "districts" array into Districts objects. Each
 * carries its ids and names as strings, and each field stays null when its key is absent.
 */
package apps.driefcase.com.model

import apps.driefcase.com.responsemodels.ResponseBaseModel
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

class GetAllDistrictResponseModel :ResponseBaseModel(){


    @SerializedName("districts")
    var districts:ArrayList<Districts>? = null


    class Districts{

        @SerializedName("district_id")
        var district_id:String? = null


        @SerializedName("district_name")
        var district_name:String? = null


        @SerializedName("district_name_l")
        var district_name_l:String? = null

        @SerializedName("state_id")
        var state_id:String? = null

    }
}
