/*
 * Models a state list reply: Gson maps the JSON "states" array into States objects. Their id and
 * name fields stay null when a key is missing.
 */
package apps.driefcase.com.model

import apps.driefcase.com.responsemodels.ResponseBaseModel
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

class GetAllStatesResponseModel: ResponseBaseModel() {


    @SerializedName("states")
    var states:ArrayList<States>? = null


    class States{

        @SerializedName("state_id")
        var state_id:String? = null


        @SerializedName("state_name")
        var state_name:String? = null


        @SerializedName("state_name_l")
        var state_name_l:String? = null

    }
}
