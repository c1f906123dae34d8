/*
 * Holds the parsed result of a slot lookup. Gson fills the sessions list from the JSON key
 * "sessions", and each element becomes a Session whose fields are bound one-to-one to JSON keys by
 * their SerializedName annotations. The class adds nothing to what ResponseBaseModel provides.
 */
package apps.driefcase.com.model

import apps.driefcase.com.responsemodels.ResponseBaseModel
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

class CowinSlotResponseModel :ResponseBaseModel(){


    /**
     * Stays null when the JSON has no "sessions" key, so callers must null-check it before
     * iterating.
     */
    @SerializedName("sessions")
    var sessions:ArrayList<Session>? = null


    /**
     * Gson builds Session through its no-argument constructor. The Int fields therefore keep their
     * 0 defaults, and the String fields stay null, when a key is absent.
     */
    class Session{


        @SerializedName("center_id")
        var center_id:Int?= 0

        @SerializedName("name")
        var name:String?= null

        @SerializedName("address")
        var address:String?= null

        @SerializedName("state_name")
        var state_name:String?= null

        @SerializedName("district_name")
        var district_name:String?= null

        @SerializedName("block_name")
        var block_name:String?= null

        @SerializedName("pincode")
        var pincode:Int?= 0

        @SerializedName("lat")
        var lat :Int?= 0

        @SerializedName("from")
        var from  :String ?= null

        @SerializedName("to")
        var to :String ?= null

        @SerializedName("long")
        var long :Int ?= 0

        @SerializedName("fee_type")
        var fee_type :String ?= null

        @SerializedName("session_id")
        var session_id :String ?= null

        @SerializedName("date")
        var date :String ?= null

        @SerializedName("available_capacity_dose1")
        var available_capacity_dose1 :Int ?= 0

        @SerializedName("available_capacity_dose2")
        var available_capacity_dose2 :Int ?= 0

        @SerializedName("available_capacity")
        var available_capacity:Int ?= 0

        @SerializedName("min_age_limit")
        var min_age_limit :Int ?= 0

        @SerializedName("fee")
        var fee :String ?= null

        @SerializedName("vaccine")
        var vaccine:String ?= null

        /**
         * Slot entries are kept as raw strings; nothing here parses them.
         */
        @SerializedName("slots")
        var slots:ArrayList<String>? = null
    }
}
