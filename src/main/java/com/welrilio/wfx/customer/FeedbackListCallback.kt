/*
 * Retrofit callback for the feedback-list request made by FeedbackRecordActivity. A failure is
 * only logged. A response is cast to a list of FeedbackInfo and written into the activity's views
 * and adapter, and saved through FeedbackUtil.
 */
package com.welrilio.wfx.customer

import android.util.Log
import android.view.View
import com.galtenor.kxqp.model.BaseResponse
import com.galtenor.kxqp.model.FeedbackInfo
import com.galtenor.kxqp.util.FeedbackUtil
import com.galtenor.kxqp.util.LogUtil
import org.jetbrains.annotations.NotNull
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FeedbackListCallback(private val activity: FeedbackRecordActivity) : Callback<BaseResponse> {
    override fun onFailure(@NotNull call: Call<BaseResponse>, @NotNull t: Throwable) {
        Log.d(activity.tag, "getFeedbackList onFailure: ${t.message}")
    }

    override fun onResponse(@NotNull call: Call<BaseResponse>, @NotNull response: Response<BaseResponse>) {
        val list = response.body()?.data as MutableList<FeedbackInfo>?
        LogUtil.log(activity.tag, "getFeedbackList onResponse: $list")
        // A missing body or data leaves the screen as initViews drew it from the saved list.
        if (list == null) return
        // An empty list switches to the empty layout. A non-empty list shows the content, replaces
        // the adapter data and saves the list with FeedbackUtil.
        if (list.isEmpty()) {
            activity.contentEmpty.visibility = View.VISIBLE
            activity.flContent.visibility = View.GONE
        } else {
            activity.contentEmpty.visibility = View.GONE
            activity.flContent.visibility = View.VISIBLE
            activity.mAdapter.upDateData(list)
            FeedbackUtil.saveFeedbackList(activity.mContext, list)
        }
    }
}
