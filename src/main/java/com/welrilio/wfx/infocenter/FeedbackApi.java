package com.welrilio.wfx.infocenter;

import com.galtenor.kxqp.model.BaseResponse;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * The api service's feedback endpoints, under CommonData.API_SERVICE_DOMAIN_URL, through
 * RetrofitManager (which adds the supportType and aid query parameters).
 * <ul>
 * <li>GET {base}apiservice/feedback/list?supportType=202207&amp;aid=&lt;device id&gt; answers
 * {"code":0,"data":[{"type":2,"content":"...","contact":"...","replyStatus":0|1,
 * "replyContent":"...","time":"2024-01-02 10:00"}, ...]}, the device's feedback newest first
 * (replyStatus 1 = replied).</li>
 * </ul>
 */
public interface FeedbackApi {

    @GET("feedback/list")
    Call<BaseResponse> getFeedbackList();
}
