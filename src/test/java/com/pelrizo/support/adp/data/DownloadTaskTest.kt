/*
 * Tests the download-task path under Robolectric. It covers AdSdk.init's purge of records,
 * AdTaskNetRepository's create and status calls against StandInBackend, AdRecordManager's record
 * choice, and the AdDownloadDao and EventActionDao stores. Each test gets a fresh backend from
 * TestEnv.start, which is stopped afterwards. await turns a callback into a return value.
 */
package com.pelrizo.support.adp.data

import com.google.gson.Gson
import com.pelrizo.support.ad.base.core.AdRecordStore.AdRecordSettings
import com.pelrizo.support.ad.base.core.AdSlotType
import com.pelrizo.support.ad.base.core.AdSourceType
import com.pelrizo.support.ad.base.model.AdMaterialModel
import com.pelrizo.support.adp.AdSdk
import com.pelrizo.support.adp.TestEnv
import com.pelrizo.support.adp.TestEnv.record
import com.pelrizo.support.adp.TestEnv.waitFor
import com.pelrizo.support.adp.f.EventActionDao
import com.pelrizo.support.adp.model.AdReportInfo
import com.pelrizo.support.adp.model.AdSlotConfig
import com.pelrizo.support.adp.model.ApiResponse
import com.pelrizo.support.adp.model.NewTaskInfo
import com.pelrizo.support.adp.model.RetentionTask
import com.pelrizo.support.adp.optimize.AdOptManager
import com.pelrizo.support.adp.optimize.data.db.AdDownloadDao
import com.pelrizo.support.adp.optimize.state.AdState
import com.pelrizo.support.backend.StandInBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class DownloadTaskTest {
    private lateinit var backend: StandInBackend
    /**
     * A createTime one minute past the record timeout: with the default 86400 s it is (86400 + 60)
     * × 1000 = 86,460,000 ms before now.
     */
    private val expired get() = (System.currentTimeMillis() - (AdOptManager.recordTimeOut + 60) * 1000).toString()

    @Before
    fun setUp() {
        backend = TestEnv.start()
    }

    @After
    fun tearDown() = backend.stop()

    /**
     * The callback stores the value and opens the latch; the test fails if no value arrives within
     * five seconds, and a null value is returned as null.
     */
    private fun <T> await(call: ((T) -> Unit) -> Unit): T {
        val latch = CountDownLatch(1)
        var result: T? = null
        call { result = it; latch.countDown() }
        assertTrue(latch.await(5, TimeUnit.SECONDS))
        @Suppress("UNCHECKED_CAST")
        return result as T
    }

    private fun createTask() = await<NewTaskInfo?> { AdTaskNetRepository.createDLNewTask(it) }

    private fun bundles() = AdRecordSettings.findAll().map { it.adBundle }

    @Test
    fun startPurgesStaleRecords() {
        record("1", "1", "com.fresh")
        // com.old is expired and com.installed belongs to an installed app, so the repeat init
        // below should leave only com.fresh, which waitFor polls for.
        record("1", "1", "com.old", expired)
        record("1", "1", "com.installed")
        TestEnv.install("com.installed")
        AdSdk.init(RuntimeEnvironment.getApplication(), AdSdk.config!!)
        waitFor { bundles() == listOf("com.fresh") }
    }

    @Test
    fun createsTaskForRecordedAd() {
        AdRecordSettings.save(AdMaterialModel("1", AdSourceType.PANGlE.code, "com.game", System.currentTimeMillis().toString(), adName = "Game"))
        // StandInBackend answers the create with id 1, reward 100 and state 0.
        val task = createTask()!!
        assertEquals(listOf("1", "100", "0"), listOf(task.id, task.reward, task.state))
        assertEquals("1", AdRecordManager.preConfig?.video)
        assertEquals("smdid-1", backend.tasks[1L]?.smdid)
        // The local row may appear after the callback, so the test waits for it.
        waitFor { AdDownloadDao.INSTANCE.queryByTaskId("1") != null }
        val row = AdDownloadDao.INSTANCE.queryByTaskId("1")!!
        assertEquals(listOf<Any?>(AdState.PREPA_DOWNLOAD, "com.game", "Game"), listOf(row.state, row.packageName, row.appName))
        // The record used for the task is added to savedBundles.
        assertEquals(listOf("com.game"), AdRecordSettings.savedBundles)

        val reply = await<ApiResponse<Any>?> { AdTaskNetRepository.updateTaskStatus("1", "3", it) }
        assertEquals(0, reply?.code)
        assertEquals("3", backend.tasks[1L]?.status)
        // An unknown task id gets code 40004 from the backend.
        assertEquals(40004, await<ApiResponse<Any>?> { AdTaskNetRepository.updateTaskStatus("99", "3", it) }?.code)
    }

    @Test
    fun createEndsWithNullOnRefusals() {
        assertNull("no recorded ad", createTask())
        record("1", AdSourceType.GDT.code, "com.game")
        // A create answered with 30006 yields null and adds the bundle to savedBundles; 30004 adds
        // the source type to savedSourceTypes.
        backend.createCode = 30006
        assertNull(createTask())
        waitFor { AdRecordSettings.savedBundles == listOf("com.game") }
        backend.createCode = 30004
        assertNull(createTask())
        waitFor { AdRecordSettings.savedSourceTypes == listOf(AdSourceType.GDT.code) }
        backend.createCode = 0
        // A slot config with only key "1" and no follow spots is refused.
        backend.availableType = mapOf("1" to "1")
        assertNull("no followSpot", createTask())
        // canCreate 0 is refused, then a pre-check reply without data, then an unreachable
        // backend; each ends in null.
        backend.canCreate = 0
        assertNull(createTask())
        backend.preCheckData = false
        assertNull("pre-check without data", createTask())
        backend.stop()
        assertNull("failed call", createTask())
        assertTrue(backend.tasks.isEmpty())
    }

    @Test
    fun picksRecordBySlotPriorityAndFollowSpot() {
        // Key "2" lists followed slot codes per SDK: tt follows slot "2", gt's "999" follows every
        // slot, and ks follows "1".
        AdRecordManager.preConfig = Gson().fromJson("""{"1":"1","2":{"tt":["2"],"gt":["999"],"ks":["1"]}}""", AdSlotConfig::class.java)
        record(AdSlotType.INTERSTITIAL.code, AdSourceType.PANGlE.code, "com.tt")
        record(AdSlotType.FULL.code, AdSourceType.GDT.code, "com.gdt")
        record(AdSlotType.REWARD.code, AdSourceType.KS.code, "com.ks")
        record(AdSlotType.REWARD.code, AdSourceType.PANGlE.code, "com.tt.unfollowed")
        // These three are passed over: one is expired, one has a createTime that is not a number,
        // and one belongs to an installed app.
        record(AdSlotType.REWARD.code, AdSourceType.KS.code, "com.expired", expired)
        record(AdSlotType.REWARD.code, AdSourceType.KS.code, "com.unparsable", "soon")
        record(AdSlotType.REWARD.code, AdSourceType.KS.code, "com.installed")
        TestEnv.install("com.installed")

        // The KS reward record is picked first, and com.tt.unfollowed is never picked in this
        // test.
        assertEquals("com.ks", (AdRecordManager.uploadAdInfoStrategy() as AdMaterialModel).adBundle)
        // Picking drops the expired, unparsable and installed records but keeps the one it
        // returned.
        assertEquals(listOf("com.tt", "com.gdt", "com.ks", "com.tt.unfollowed"), bundles())
        AdRecordSettings.delete("com.ks")
        // With com.ks gone the interstitial record comes next, then the full-screen one, which
        // shows the slot priority.
        assertEquals("com.tt", (AdRecordManager.uploadAdInfoStrategy() as AdMaterialModel).adBundle)
        AdRecordSettings.delete("com.tt")
        assertEquals("com.gdt", (AdRecordManager.uploadAdInfoStrategy() as AdMaterialModel).adBundle)
        AdRecordManager.preConfig = null
        assertNull(AdRecordManager.uploadAdInfoStrategy())
    }

    @Test
    fun retentionTaskStore() {
        val dao = AdDownloadDao.INSTANCE
        // TestEnv.start does not clear this table, so the test empties it first.
        dao.deleteAll()
        val task = RetentionTask("t1", AdState.PREPA_DOWNLOAD, "com.a", "A", null, "url", null, null, null, null, null)
        assertTrue(dao.insert(task))
        // A second insert with the same taskId replaces the row instead of adding one.
        assertTrue(dao.insert(task.copy(appName = "A2")))
        assertEquals(listOf(task.copy(appName = "A2")), dao.qureyAll())
        // Every state code round-trips through the table back to its enum value.
        AdState.values().forEach {
            dao.updateStateByTaskId("t1", it.state)
            assertEquals(it, dao.queryByTaskId("t1")?.state)
        }
        dao.updateInfo(task.copy(sdkPath = "/sdk"))
        assertEquals(task.copy(sdkPath = "/sdk"), dao.queryByTaskId("t1"))
        dao.insert(task.copy(taskId = "t2"))
        dao.deletByTaskId("t1")
        assertEquals(listOf("t2"), dao.qureyAll().map { it.taskId })
        dao.deleteAll()
        assertTrue(dao.qureyAll().isEmpty())
    }

    @Test
    fun reportEventStore() {
        val dao = EventActionDao.INSTANCE
        // Only the bundle and the action vary between the rows built here.
        fun info(bundle: String, action: String) = AdReportInfo(
            "key", "tt", null, action, "reward_video", "host", "4", "desc", null, "s://", "url", null,
            "App", bundle, "1.0", "Dev", "uuid", "1"
        )
        dao.insert(info("com.a", "pre"))
        dao.insert(info("com.b", "show"))
        assertEquals(listOf("pre", "show"), dao.queryAll().map { it.reportAction })
        assertEquals("pre", dao.selectByPackageName("com.a").reportAction)
        // The update matches on adAppBundle, so only com.a's row changes.
        dao.updateByPackageName(info("com.a", "click"))
        assertEquals("click", dao.selectByPackageName("com.a").reportAction)
        dao.delectByPackageName("com.a")
        assertNull(dao.selectByPackageName("com.a"))
        assertEquals(listOf("com.b"), dao.queryAll().map { it.adAppBundle })
        dao.deleteAll()
        assertTrue(dao.queryAll().isEmpty())
    }
}
