package com.welrilio.wfx.launch;

import com.galtenor.kxqp.model.ResponseData;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The api service's analytics event upload (base {@code CommonData.API_SERVICE_DOMAIN_URL}), used
 * for the purchase start: event name, device id, session id, event info, preset header and the
 * relation (order) data, all JSON text.
 */
public interface EventApi {

    @FormUrlEncoded
    @POST("event/upload")
    Call<ResponseData<Object>> uploadEvent(@Field("event") String event, @Field("did") String deviceId,
            @Field("ssid") String ssid, @Field("event_info") String eventInfo,
            @Field("preset") String preset, @Field("relation") String relation);
}
