/*
 * Retrofit endpoint that GETs the banner config from a full URL given on each call, in place of
 * the base URL.
 */
package ixtalin.voice.assistant;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface ConfigApi {
    @GET
    Call<BannerConfig> fetchConfig(@Url String url);
}
