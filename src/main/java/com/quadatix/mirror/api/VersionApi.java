package com.quadatix.mirror.api;

import com.quadatix.middleware.api.ApiCall;
import com.quadatix.mirror.version.VersionInfo;

import retrofit2.http.GET;

/**
 * The server's offer of a newer app version, for the mirror's self-update.
 */
public interface VersionApi {
    @GET("upgrade/versionInfo")
    ApiCall<VersionInfo> checkVersion();
}
