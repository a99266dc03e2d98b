/*
 * Gson model for a VIP status entry: flag and vip default to 0 when missing, while "endtime" and
 * "current" stay raw strings that are null if absent.
 */
package com.quadatix.mirror.personal.vo

import com.google.gson.annotations.SerializedName

class VipInfoItem {
    @SerializedName("flag")
    var flag = 0

    @SerializedName("vip")
    var vip = 0

    @SerializedName("endtime")
    var endTime: String? = null

    @SerializedName("current")
    var current: String? = null

    override fun toString(): String {
        return "VipInfoItem(flag=$flag, vip=$vip, endTime=$endTime, current=$current)"
    }


}
