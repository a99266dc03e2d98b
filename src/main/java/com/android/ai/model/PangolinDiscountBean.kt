/*
 * Holds a discount and coupon configuration that Gson parses from JSON, with each property bound
 * to its key through SerializedName, so Kotlin names may differ from the keys. The nested SubGroup
 * carries group-level actions and a list of OrderTypeInfo entries. Every property has an
 * initializer, which gives the class a no-argument constructor, so keys missing from the JSON keep
 * these defaults.
 */
package com.android.ai.model

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

class PangolinDiscountBean {
    @SerializedName("switch")
    var switch: Int = 0

    /**
     * Defaults to -1 rather than 0, so a payload without "is_use" can be told apart from one that
     * sends 0.
     */
    @SerializedName("is_use")
    var isUse: Int = -1

    @SerializedName("title")
    var title: String? = null

    @SerializedName("first_dialog_btn")
    var firstDialogBtn: String? = null

    /**
     * Filled from "first_dialog_tag" even though the property name drops "first", because the
     * annotation, not the name, picks the key.
     */
    @SerializedName("first_dialog_tag")
    var dialogTag: String? = null

    @SerializedName("dialog_btn")
    var dialogBtn: String? = null

    @SerializedName("user_msg")
    var userMsg: String? = null

    @SerializedName("coupon_left")
    var couponLeft: String? = null

    @SerializedName("coupon_right")
    var couponRight: String? = null

    @SerializedName("order_type")
    var orderType: List<Int>? = null

    /**
     * Kept as a raw Gson JsonObject, so "discount_info" is not mapped to typed fields and readers
     * must pull values from the tree themselves.
     */
    @SerializedName("discount_info")
    var orderDiscount: JsonObject? = null

    @SerializedName("out_time")
    var outTime: Int = 0

    @SerializedName("ticket_val")
    var ticketVal: Float = 0f

    @SerializedName("ticket_type")
    var ticketType: Int = 0

    @SerializedName("ticket_id")
    var ticketId: Long = 0

    @SerializedName("group")
    var group: String? = null

    //赠送时间到了，可用时长
    @SerializedName("left_time")
    var usableTime: Long = 0

    /**
     * Declared as Long, like usableTime, so values beyond Int range parse without overflow.
     */
    @SerializedName("time")
    var serverTime: Long = 0

    /** 以下是支付页弹框相关配置 */

    @SerializedName("pay_dialog_title")
    var payDialogTitle: String? = null

    @SerializedName("pay_dialog_txt")
    var payDialogTxt: String? = null

    @SerializedName("pay_dialog_btn")
    var payDialogBtn: String? = null

    @SerializedName("pay_type_txt")
    var payTypeTxt: String? = null

    @SerializedName("pay_btn")
    var payBtn: String? = null

    /**
     * 最终根据时间倒计时
     */
    @SerializedName("range")
    var range: Int = 0

    /**
     * 每天触发次数
     */
    @SerializedName("day_times")
    var dayTimes: Int = 0

    /**
     * 多少天周期内触发
     */
    @SerializedName("period_times")
    var periodTimes: Int = 0

    /**
     * 1更新后
     */
    @SerializedName("vip_page_new")
    var vipPageNew: Int = 0

    /**
     * 1更新后
     */
    @SerializedName("app_add_page")
    var appAddPage: Int = 0

    /**
     * Stays null when "sub_group" is absent, so callers must null-check it before reading its
     * actions.
     */
    @SerializedName("sub_group")
    var subGroup: SubGroup? = null

    @SerializedName("red_btn_float")
    var redBtnFloat: String? = null

    @SerializedName("red_dialog_title")
    var redDialogTitle: String? = null

    @SerializedName("red_dialog_content")
    var redDialogContent: String? = null

    @SerializedName("red_dialog_btn")
    var redDialogBtn: String? = null

    @SerializedName("red_day_times")
    var redDayTimes: Int = 0

    @SerializedName("red_period_times")
    var redPeriodTimes: Int = 0

    class SubGroup {
        @SerializedName("name")
        var name: String? = null

        @SerializedName("banner_action")
        var bannerAction: Int = 0

        //不支付弹框、仅续费，关闭后立即弹折扣弹框、仅续费
        @SerializedName("not_pay_action")
        var notPayAction: Int = 0

        @SerializedName("multi_dialog_action")
        var multiDialogAction: Int = 0

        /**
         * Declared as ArrayList, so Gson builds a mutable list for "new_ui", and SubGroup's
         * toString leaves it out.
         */
        @SerializedName("new_ui")
        var newUi: ArrayList<OrderTypeInfo>? = null
        override fun toString(): String {
            return "SubGroup(name=$name, bannerAction=$bannerAction, notPayAction=$notPayAction, multiDialogAction=$multiDialogAction)"
        }


    }

    /**
     * 新本地会员数据，不同类型会员对应不同数据
     *
     */
    class OrderTypeInfo {
        /**
         * This key is camelCase, unlike the outer snake_case keys, and holds a String where the
         * outer orderType is a List<Int>.
         */
        @SerializedName("orderType")
        var orderType: String? = null

        @SerializedName("ty")
        var ty: String? = null

        override fun toString(): String {
            return "OrderTypeInfo(orderType=$orderType, ty=$ty)"
        }
    }

    /**
     * Leaves out the red_* settings, so they never appear in logged output.
     */
    override fun toString(): String {
        return "PangolinDiscountBean(switch=$switch, isUse=$isUse, title=$title, firstDialogBtn=$firstDialogBtn, dialogTag=$dialogTag, dialogBtn=$dialogBtn, userMsg=$userMsg, couponLeft=$couponLeft, couponRight=$couponRight, orderType=$orderType, orderDiscount=$orderDiscount, outTime=$outTime, ticketVal=$ticketVal, ticketType=$ticketType, ticketId=$ticketId, group=$group, usableTime=$usableTime, serverTime=$serverTime, payDialogTitle=$payDialogTitle, payDialogTxt=$payDialogTxt, payDialogBtn=$payDialogBtn, payTypeTxt=$payTypeTxt, payBtn=$payBtn, range=$range, dayTimes=$dayTimes, periodTimes=$periodTimes, vipPageNew=$vipPageNew, appAddPage=$appAddPage, subGroup=$subGroup)"
    }


}
