/*
 * Maps a Gson payload whose "list" key holds payment options into PayType objects, each with
 * integer ids, a default marker and display text. toString prints the list through each PayType's
 * own toString.
 */
package com.galtenor.kxqp.pay.ali

import com.google.gson.annotations.SerializedName

class GoodsPayType {
    @SerializedName("list")
    var list: List<PayType>? = null

    class PayType {
        @SerializedName("typeId")
        var typeId: Int = 0

        @SerializedName("paySceneId")
        var paySceneId: Int = 0

        @SerializedName("payTypeId")
        var payTypeId: Int = 0

        /**
         * Bound to the JSON key "default", parsed as an Int, and 0 when the key is absent.
         */
        @SerializedName("default")
        var default: Int = 0

        @SerializedName("payShowName")
        var payShowName: String? = null

        @SerializedName("cornerMark")
        var cornerMark: String? = null

        override fun toString(): String {
            return "PayType(typeId=$typeId, paySceneId=$paySceneId, payTypeId=$payTypeId, default=$default, payShowName=$payShowName, cornerMark=$cornerMark)"
        }
    }

    override fun toString(): String {
        return "GoodsPayType(list=$list)"
    }


}
