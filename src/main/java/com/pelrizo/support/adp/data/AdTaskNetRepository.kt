/*
 * Checks with the ad server whether a download task may be created, picks an ad through
 * AdRecordManager, registers the task on the server, records it locally, and later reports task
 * status changes. Control starts at createDLNewTask, which waits for queryDownloadTaskFront,
 * builds report parameters and passes the chosen AdMaterialModel to createNewTaskNet. Every
 * network call is an asynchronous Retrofit enqueue, and createDLNewTask reports any refusal or
 * failure as a null result. Writes to AdRecordStore and AdDownloadDao run in GlobalScope
 * coroutines that nobody waits for, so callers can get their result before those writes finish.
 */
package com.pelrizo.support.adp.data

import base.common.device.util.getDeviceId as deviceId
import com.pelrizo.support.ad.base.model.AdMaterialModel
import com.pelrizo.support.ad.base.core.AdRecordStore
import com.pelrizo.support.adp.AdSdk
import com.pelrizo.support.adp.e.ServerApi
import com.pelrizo.support.adp.model.ApiResponse
import com.pelrizo.support.adp.model.DownloadPreInfo
import com.pelrizo.support.adp.model.DownloadTask
import com.pelrizo.support.adp.model.NewTaskInfo
import com.pelrizo.support.adp.model.RetentionTask
import com.pelrizo.support.adp.optimize.data.db.AdDownloadDao
import com.pelrizo.support.adp.optimize.state.AdState
import com.pelrizo.support.adp.report.ReportParams
import com.pelrizo.support.data.ServiceFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Holds no fields of its own; the only shared state it touches is AdRecordManager.preConfig and
 * the local stores.
 */
object AdTaskNetRepository {

    /**
     * Sends the create-task request for one ad and turns the server's code into a NewTaskInfo on
     * success, or null in every other case.
     */
    internal fun createNewTaskNet(
        adMaterialModel: AdMaterialModel,
        reportParams: ReportParams,
        result: ((NewTaskInfo?) -> Unit)
    ) {
        try {
            // Starts with eight empty strings, and only reward, state and id are filled on
            // success, so every other field reaches the caller empty.
            val newTaskInfo = NewTaskInfo(
                "", "", "", "", "", "", "", ""
            )
            // The third argument is null when AdSdk.config or its smdid provider is null.
            ServiceFactory.create(ServerApi::class.java)
                .createDownloadTask(
                    AdSdk.app.packageName,
                      AdSdk.app.deviceId(),
                    AdSdk.config?.smdid?.invoke()

                ).enqueue(object : Callback<ApiResponse<DownloadTask?>> {
                override fun onResponse(
                    call: Call<ApiResponse<DownloadTask?>?>,
                    response: Response<ApiResponse<DownloadTask?>?>
                ) {
                    // Retrofit returns a null body for non-2xx replies, so data?.code is null and
                    // the else branch hands null to the caller.
                    val data = response.body()
                    when (data?.code) {
                        // On code 30006 only the ad's bundle is saved, with no local task, and the
                        // caller gets null.
                        30006 -> {
                            GlobalScope.launch {
                                AdRecordStore.AdRecordSettings.saveBundle(
                                    adMaterialModel.adBundle
                                )
                            }

                            result.invoke(null)
                            return
                        }

                        // On code 30004 the ad's source type is saved instead of the bundle, and
                        // the caller still gets null.
                        30004 -> {
                            GlobalScope.launch {
                                AdRecordStore.AdRecordSettings.saveSourceType(
                                    adMaterialModel.adSourceType
                                )
                            }

                            result.invoke(null)


                            return
                        }

                        0 -> {
                            // A zero code without data falls through to the null result below the
                            // if.
                            val bodyData = data?.data
                            if (bodyData != null) {
                                try {
                                    // Each value is turned into text with toString, so NewTaskInfo
                                    // holds strings whatever types DownloadTask uses.
                                    newTaskInfo.reward = bodyData.reward.toString()
                                    newTaskInfo.state = bodyData.status.toString()
                                    newTaskInfo.id = bodyData.taskId.toString()
                                    // Saves the bundle and stores a RetentionTask keyed by the
                                    // server taskId in the PREPA_DOWNLOAD state. This runs in the
                                    // background, so result(newTaskInfo) can fire before the row
                                    // exists.
                                    GlobalScope.launch {
                                        AdRecordStore.AdRecordSettings.saveBundle(
                                            adMaterialModel.adBundle
                                        )

                                        val retentionTask = RetentionTask(
                                            bodyData.taskId.toString(),
                                            AdState.PREPA_DOWNLOAD,
                                            adMaterialModel.adBundle,
                                            adMaterialModel.adName,
                                            adMaterialModel.adIcon,
                                            adMaterialModel.adDownloadUrl,
                                            adMaterialModel.savePath,
                                            null,
                                            null,
                                            null,
                                            null
                                        )
                                        AdDownloadDao.INSTANCE.insert(
                                            retentionTask
                                        )
                                    }
                                    result.invoke(newTaskInfo)
                                    return
                                } catch (e: Throwable) {
                                    result.invoke(null)
                                    return
                                }
                            }
                            result.invoke(null)

                        }

                        else -> result.invoke(null)
                    }
                }

                // Network or parsing failures end the same way as refusals, with null.
                override fun onFailure(call: Call<ApiResponse<DownloadTask?>?>, t: Throwable) {
                    result.invoke(null)
                }
            })
        } catch (e: Exception) {
            result.invoke(null)
        }


    }

    /**
     * Asks the server whether a task may be created and passes canCreate to callBack, or 0 on any
     * problem.
     */
    private fun queryDownloadTaskFront(callBack: (Int) -> Unit) {
        try {
            ServiceFactory.create(ServerApi::class.java)
                .queryCreateDownloadTaskFront(
                    AdSdk.app.packageName,
                    AdSdk.app.deviceId()
                ).enqueue(object : Callback<ApiResponse<DownloadPreInfo?>> {
                    override fun onResponse(
                        call: Call<ApiResponse<DownloadPreInfo?>?>,
                        response: Response<ApiResponse<DownloadPreInfo?>?>
                    ) {
                        val data = response.body()
                        if (data?.code == 0) {
                            val preInfo = data.data
                            if (preInfo != null) {
                                // preConfig is stored before callBack runs, so it is already set
                                // when createDLNewTask goes on to choose an ad.
                                AdRecordManager.preConfig = preInfo.availableType
                                callBack.invoke(preInfo.canCreate)
                            } else {
                                callBack.invoke(0)
                            }
                        } else {
                            // Non-zero codes, a reply without data and failures all become 0,
                            // which createDLNewTask treats as "cannot create".
                            callBack.invoke(0)
                        }
                    }

                    override fun onFailure(call: Call<ApiResponse<DownloadPreInfo?>?>, t: Throwable) {
                        callBack.invoke(0)
                    }
                })
        } catch (e: Exception) {
            callBack.invoke(0)
        }


    }

    /**
     * Public entry point. The result is null when the server refuses, when no ad material is
     * available, or when task creation fails.
     */
    fun createDLNewTask(result: ((NewTaskInfo?) -> Unit)) {
        queryDownloadTaskFront {
            // Any non-zero value passes. For example, canCreate 1 or 2 both go on to ad selection.
            if (it == 0) {
                result.invoke(null)
                return@queryDownloadTaskFront
            }
            // Report parameters are built on the thread that delivered the pre-check reply, before
            // any coroutine starts.
            val reportParams = ReportParams(AdSdk.app)
                .build()

            GlobalScope.launch {

                val adModelData = AdRecordManager.uploadAdInfoStrategy()
                // The create-task request and the result callback run from a child coroutine on
                // the IO dispatcher.
                launch(Dispatchers.IO) {

                    if (adModelData is AdMaterialModel) {

                        // 下载创建任务和关联任务统计参数
                        reportParams.addProperty("ad", adModelData.adId)
                            .addProperty("adType", adModelData.adSourceType)
                            .addProperty("adCompany", adModelData.adCompany)
                            .addProperty("adAppName", adModelData.adName)
                            .addProperty("adBundle", adModelData.adBundle)
                            .addProperty("adIcon", adModelData.adIcon)
                            .addProperty("adVersion", adModelData.adVersion)
                            .addProperty("adDesc", adModelData.adDesc)
                            .addProperty(
                                "adDownloadUrl",
                                adModelData.adDownloadUrl
                            )
                            .addProperty("taskType", "2")
                            .addProperty(
                                "adSubType",
                                adModelData.adFormType
                            )
                        createNewTaskNet(
                            adModelData, reportParams, result
                        )
                    } else {
                        // Any result that is not an AdMaterialModel, null included, ends the flow
                        // with null.
                        result.invoke(null)
                    }

                }
            }
        }
    }

    /**
     * Reports a new status for a server task. There is no try here, so an exception from building
     * the service reaches the caller, and the callback is optional.
     */
    fun updateTaskStatus(
        taskId: String,
        status: String, callback: ((ApiResponse<Any>?) -> Unit)? = null
    ) {
        ServiceFactory.create(ServerApi::class.java)
            .updateTaskStatus(
                AdSdk.app.packageName,taskId,status
            ).enqueue(object : Callback<ApiResponse<Any>?> {
                override fun onResponse(
                    call: Call<ApiResponse<Any>?>,
                    response: Response<ApiResponse<Any>?>
                ) {
                    // The callback gets the parsed body whatever its code, and null when the HTTP
                    // reply was unsuccessful.
                    callback?.invoke(response.body())

                }

                override fun onFailure(call: Call<ApiResponse<Any>?>, t: Throwable) {
                    // A transport failure is reported as null, the same as an unsuccessful HTTP
                    // reply.
                    callback?.invoke(null)
                }
            })

    }
}
