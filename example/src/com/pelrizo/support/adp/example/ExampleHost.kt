/*
 * Runs ExampleActivity under Robolectric as a single JUnit test. It pumps the main looper until
 * the activity's done latch opens, then waits a while for the backend's reports and prints them.
 * main runs that test and exits with its result.
 */
package com.pelrizo.support.adp.example

import android.os.Looper
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit
import kotlin.system.exitProcess

/**
 * The host: Robolectric stands in for the device, launches ExampleActivity and runs its main
 * looper until the activity's flow has finished, then prints what the stand-in backend received.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleHost {
    @org.junit.Test
    fun host() {
        val activity = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
        // After each 50 ms in which the latch stays closed, runs the tasks queued on the main
        // looper so the flow can move on.
        while (!activity.done.await(50, TimeUnit.MILLISECONDS)) shadowOf(Looper.getMainLooper()).idle()
        val backend = activity.backend
        val deadline = System.currentTimeMillis() + 10_000
        // Polls for up to ten seconds for a cache report with ib "1" and an ad report with trigger
        // "click"; past the deadline it prints whatever has arrived without failing.
        while ((backend.cacheReports.none { it["ib"] == "1" } || backend.adReports.none { it["trigger"] == "click" }) &&
            System.currentTimeMillis() < deadline
        ) Thread.sleep(20)
        backend.cacheReports.forEach { println("backend got cache report: $it") }
        backend.adReports.forEach { println("backend got ad report: ${it["trigger"]} of ${it["adKey"]} (${it["adAppName"]})") }
        backend.stop()
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore.runClasses(ExampleHost::class.java)
            result.failures.forEach { println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
