/*
 * Declares two form-encoded POSTs to a separate stat server, and both send the same three fields.
 * appForce returns the raw body as a String, while appStart parses it into an ApiResponse of
 * AppStartInfo.
 */
package com.pelrizo.support.adp.e;

import com.pelrizo.support.adp.model.AppStartInfo;
import com.pelrizo.support.adp.model.ApiResponse;
import com.pelrizo.support.data.BaseUrl;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

@BaseUrl(
        releaseUrl = "https://stat.example/",
        testUrl = "https://stat-test.example/"
)
public interface StatApi {

    /**
     * The parameter names don't match the wire names: data is sent as ua, schemeWaken as imid and
     * bundle as aid.
     */
    @POST(value = "stat/appAwake")
    @FormUrlEncoded
    Call<String> appForce(@Field("ua") String data,
                          @Field("imid") String schemeWaken,
                          @Field("aid") String bundle);

    @POST(value = "stat/appStart")
    @FormUrlEncoded
    Call<ApiResponse<AppStartInfo>> appStart(@Field("ua") String data,
                                             @Field("imid") String schemeWaken,
                                             @Field("aid") String bundle);

}
