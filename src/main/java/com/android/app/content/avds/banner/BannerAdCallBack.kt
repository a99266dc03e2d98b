/*
 * Stores the current time in a private preferences file when onHandle receives action 1004, by way
 * of onRemember, so the time of the last banner action is kept there; dismissals are ignored.
 */
package com.android.app.content.avds.banner

import android.content.Context
import com.android.app.content.avds.CallBackForAdAction

class BannerAdCallBack(private val context: Context) : CallBackForAdAction {

    companion object{
        const val BANNER_SP = "adSwitcherTime"
        const val BANNER_TIME = "BannerLastTime"
    }

    override fun onAdDismiss(dismissType: Int) {
    }

    override fun onHandle(action: Int, map: Map<String, Any>) {
        if (action==1004){
            onRemember()
        }
    }

    override fun onRemember() {
        context.getSharedPreferences(BANNER_SP, Context.MODE_PRIVATE).edit()
            .putLong(BANNER_TIME, System.currentTimeMillis())
            .apply()
    }

}
