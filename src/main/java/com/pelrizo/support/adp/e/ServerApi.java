/*
 * Declares the Retrofit endpoints this SDK posts to its main server, each a form-encoded POST that
 * returns an unexecuted Call for the caller to run. The BaseUrl annotation holds a release root
 * and a test root, and whatever code reads that annotation picks between them. Every method sends
 * a bundle field. Responses are parsed into a raw String, an Object, a CommonResult or an
 * ApiResponse wrapper, depending on the endpoint.
 */
package com.pelrizo.support.adp.e;

import com.pelrizo.support.adp.model.ApiResponse;
import com.pelrizo.support.adp.model.CommonResult;
import com.pelrizo.support.adp.model.DownloadPreInfo;
import com.pelrizo.support.adp.model.DownloadTask;
import com.pelrizo.support.adp.model.RewardData;
import com.pelrizo.support.adp.model.TextHolder;
import com.pelrizo.support.data.BaseUrl;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

@BaseUrl(
        releaseUrl = "https://api.example/",
        testUrl = "https://api-test.example/"
)
public interface ServerApi {

    /**
     * These fields mirror the event_action columns in AdReportDbHelper, but under other names:
     * trigger carries what the table stores as reportAction, desc carries descAd, and h5Url
     * carries h5Local. adValue has no column, the stored time is not sent, and adDisplayType is an
     * int here but TEXT in the table.
     */
    @FormUrlEncoded
    @POST(value = "common/adReport")
    Call<String> uploadAdReport(
            @Field("adKey") String adKey,
            @Field("adValue") String adValue,
            @Field("source") String source,
            @Field("siteSet") String siteSet,
            @Field("trigger") String trigger,
            @Field("type") String type,
            @Field("bundle") String bundle,
            @Field("adDisplayType") int adDisplayType,
            @Field("desc") String desc,
            @Field("material") String material,
            @Field("scheme") String scheme,
            @Field("downloadUrl") String downloadUrl,
            @Field("h5Url") String h5Url,
            @Field("adAppName") String adAppName,
            @Field("adAppBundle") String adAppBundle,
            @Field("adAppVersion") String adAppVersion,
            @Field("adAppCompany") String adAppCompany,
            @Field("uuid") String uuid
    );

    /**
     * The wire names differ from the parameter names: stId goes out as cur_aid, ckStatus as
     * cur_cache and ckLoadStatus as cur_loaded, so callers must match arguments by position.
     */
    @FormUrlEncoded
    @POST(value = "common/curStat")
    Call<String> uploadCacheInfo(
            @Field("uploadType") String uploadType,
            @Field("cur_aid") String stId,
            @Field("cur_cache") String ckStatus,
            @Field("cur_loaded") String ckLoadStatus,
            @Field("ib") String ib,
            @Field("bundle") String bundle
    );


    @FormUrlEncoded
    @POST(value = "common/notice")
    Call<Object> getNoticeStyleText(
            @Field("bundle") String bundle
    );

    /**
     * Sends the same two fields as getDasspAddks, only to another path; the aid parameter is
     * posted as smdid.
     */
    @POST(value = "wzcase/lmpdal")
    @FormUrlEncoded
    Call<CommonResult> getDasspDiadal(
            @Field("bundle") String bundle,
            @Field("smdid") String aid
    );

    @POST(value = "wzcase/lmpdks")
    @FormUrlEncoded
    Call<CommonResult> getDasspAddks(
            @Field("bundle") String bundle,
            @Field("smdid") String aid
    );

    @FormUrlEncoded
    @POST(value = "Idlttw/create")
    Call<ApiResponse<DownloadTask>> createDownloadTask(
            @Field("bundle") String bundle,
            @Field("city") String city,
            @Field("smdid") String aid
    );

    /**
     * Takes the same bundle and city as createDownloadTask, but no smdid.
     */
    @FormUrlEncoded
    @POST(value = "Idlttw/createPre")
    Call<ApiResponse<DownloadPreInfo>> queryCreateDownloadTaskFront(
            @Field("bundle") String bundle,
            @Field("city") String city
    );


    @FormUrlEncoded
    @POST(value = "Idlttw/mwhd")
    Call<ApiResponse<TextHolder>> getMisoperationResult(
            @Field("bundle") String bundle,
            @Field("city") String city,
            @Field("adType") String adType
    );

    /**
     * Both id and status travel as strings, and the response body is left untyped as Object inside
     * ApiResponse.
     */
    @FormUrlEncoded
    @POST(value = "Idlttw/doTask")
    Call<ApiResponse<Object>> updateTaskStatus(
            @Field("bundle") String bundle,
            @Field("id") String id,
            @Field("status") String status
    );


    @FormUrlEncoded
    @POST(value = "Idlttw/reward")
    Call<ApiResponse<RewardData>> receiveRewardsTask(
            @Field("bundle") String bundle,
            @Field("id") String id
    );


}
