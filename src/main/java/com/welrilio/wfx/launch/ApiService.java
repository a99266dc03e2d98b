package com.welrilio.wfx.launch;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Requests to the app's api service (base {@code CommonData.API_SERVICE_DOMAIN_URL}); each takes
 * the encrypted request parameters and answers with the reply text.
 */
public interface ApiService {

    /**
     * Status of a user who paid before signing in: {"vip": n}.
     */
    @POST("user/payStatus")
    Call<ResponseBody> post(@Body String params);

    /**
     * Status of the signed-in user: {"flag": 0 missing parameters, 1 valid, 2 signed in on another
     * device, 3 account not found; "vip", "svip"}.
     */
    @GET("user/loginStatus")
    Call<ResponseBody> get(@Query("data") String params);

    /** The WeChat mini-program pay config: {"code": 1, "data": encrypted config}. */
    @POST("pay/miniProgram")
    Call<ResponseBody> queryMiniProgram(@Body String params);
}
