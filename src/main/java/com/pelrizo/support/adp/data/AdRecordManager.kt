/*
 * Keeps stored ad download records and picks one to report. uploadAdInfoStrategy tries slot types
 * in a fixed priority and returns the first record that checkAdExist finds. checkAdExist reads a
 * slot's records, deletes the expired, already-installed or unreadable ones, and then picks a
 * record from the ad sources that preConfig.followSpot enables. preConfig is shared state and must
 * be set first, or nothing is found. clearAdRecordAppData removes expired and installed records
 * for every slot in the background.
 */
package com.pelrizo.support.adp.data

import androidx.annotation.WorkerThread
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.pelrizo.support.ad.base.core.AdRecordStore
import com.pelrizo.support.ad.base.core.AdSlotType
import com.pelrizo.support.ad.base.core.AdSourceType
import com.pelrizo.support.ad.base.model.AdMaterialModel
import com.pelrizo.support.adp.AdSdk
import com.pelrizo.support.adp.model.AdSlotConfig
import com.pelrizo.support.adp.optimize.AdOptManager
import com.pelrizo.support.adp.optimize.state.AdState
import com.pelrizo.support.adp.videocache.adinfo.AdBundleTask
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal object AdRecordManager {

    var preConfig: AdSlotConfig? = null

    /**
     * Each checkAdExist that returns null lets the elvis chain move on to the next slot type, so
     * the whole call returns null only when all six slots find nothing.
     */
    @WorkerThread
    fun uploadAdInfoStrategy(): Any? {
        // 1.激励视频
        return checkAdExist(AdSlotType.REWARD) ?:
        // 2.插页
        checkAdExist(AdSlotType.INTERSTITIAL) ?:
        // 3.全屏
        checkAdExist(AdSlotType.FULL) ?:
        // 4.信息流
        checkAdExist(AdSlotType.INFO) ?:
        // 5.开屏
        checkAdExist(AdSlotType.SPLASH) ?:
        // 6.横幅
        checkAdExist(AdSlotType.BANNER)
    }

    /**
     * @return 返回匹配当前广告位的广告记录，没有则为 null
     */
    private fun checkAdExist(slotType: AdSlotType): AdMaterialModel? {
        // With no preConfig or followSpot it returns at once, before any records are read or
        // deleted.
        preConfig?.followSpot ?: return null
        // 获取广告
        val slotRecords = AdRecordStore.AdRecordSettings.findBySlot(slotType.code)
        // 时间校验
        val currentTimeMillis = System.currentTimeMillis()
        // A record is kept only while now < createTime + recordTimeOut*1000; for example,
        // createTime 1,000,000 and recordTimeOut 60 keep it until 1,059,999. The list is then
        // reversed, so find returns the last matching record in findBySlot order.
        val afterCheckList = slotRecords.let { data ->
            data.map { item ->
                runCatching {
                    if (currentTimeMillis < ((item.createTime.toLong()) + (
                                AdOptManager.recordTimeOut * 1000))) {
                        // 校验已下载应用是否安装
                        if (isFileInstall(item.adBundle)) {
                            // 已安装
                            AdRecordStore.AdRecordSettings.delete(item.adBundle)
                            null
                        } else {
                            // 未安装应用
                            item
                        }
                    } else {
                        AdRecordStore.AdRecordSettings.delete(item.adBundle)
                        null
                    }
                }.onFailure {
                    // Any exception, such as a createTime that cannot be parsed as a number,
                    // deletes the record and maps it to null.
                    AdRecordStore.AdRecordSettings.delete(item.adBundle)
                }.getOrNull()
            }
        }.filterNotNull().reversed()
        // 校验广告位
        preConfig?.followSpot?.let { spot ->
            spot.tt?.takeIf { safe -> safe.isNotEmpty() }?.let { locs ->
                if (locs.contains(slotType.code) || locs[0] == "999") {
                    // Sources are checked in the order tt, gt, ks. A list that contains the slot
                    // code, or whose first entry is "999", enables that source for this slot. The
                    // isNotEmpty guard makes locs[0] safe.
                    afterCheckList.find { d -> d.adSourceType == AdSourceType.PANGlE.code }?.let { return it }
                }
            }
        }
        preConfig?.followSpot?.let { spot ->
            spot.gt?.takeIf { safe -> safe.isNotEmpty() }?.let { locs ->
                if (locs.contains(slotType.code) || locs[0] == "999") {
                    afterCheckList.find { d -> d.adSourceType == AdSourceType.GDT.code }?.let { return it }
                }
            }
        }
        preConfig?.followSpot?.let { spot ->
            spot.ks?.takeIf { safe -> safe.isNotEmpty() }?.let { locs ->
                if (locs.contains(slotType.code) || locs[0] == "999") {
                    afterCheckList.find { d -> d.adSourceType == AdSourceType.KS.code }?.let { return it }
                }
            }
        }
        return null
    }

    fun clearAdRecordAppData() {
        GlobalScope.launch{
            val currentTimeMillis = System.currentTimeMillis()
            // The record stays only if its app is not installed and it has not expired. Here <= is
            // used where checkAdExist uses <, so a record at exactly the limit survives this
            // sweep.
            AdRecordStore.AdRecordSettings.findAll().forEach {
                if (isFileInstall(it.adBundle).not() &&
                    currentTimeMillis <= ((it.createTime.toLong() +
                                (AdOptManager.recordTimeOut * 1000)))
                ) return@forEach
                AdRecordStore.AdRecordSettings.delete(it.adBundle)
            }
        }
    }

    @WorkerThread
    private fun checkInstall(ad: TTRewardVideoAd): Boolean {
        // The bundle is resolved with an empty string and a null argument, and that bundle is then
        // checked for installation.
        val cache = AdBundleTask(ad, "")
        val bundle = cache.getAdBundle(null)
        return isFileInstall(bundle)
    }

    fun changeState(s: String?): AdState {
        // Null and unknown codes map to ERROR_END, the same result as "6".
        return when (s) {
            "0" -> AdState.PREPA_DOWNLOAD
            "1" -> AdState.DOWNLOAD_END
            "2" -> AdState.INSTALL_END
            "3" -> AdState.OPEN_END
            "4" -> AdState.KEEP_USER
            "5" -> AdState.NORMAL_END
            "6" -> AdState.ERROR_END
            else -> AdState.ERROR_END
        }
    }

    /**
     * A package counts as installed only if it has a launch intent, so an installed app with no
     * launcher activity returns false.
     */
    fun isFileInstall(s: String?): Boolean {
        s ?: return false
        AdSdk.app.packageManager.let { manager ->
            return manager.getLaunchIntentForPackage(s) != null
        }
    }
}
