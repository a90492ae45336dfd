/*
 * Drives MainActivity and the CUE update job service inside Robolectric, with the stub
 * GooglePlayDriver.pending map acting as the scheduler. Helpers open the activity with a VIEW
 * link, read the WebView's last loaded URL, read stored preferences and count broadcasts. run
 * takes a job out of pending, starts it and treats a new broadcast as its end; any job the service
 * schedules afterwards appears in pending again. Launch prints results for system-property inputs,
 * while GameDayTest asserts them.
 */
package com.garvolia.gameday

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Looper.getMainLooper
import android.webkit.WebView
import com.firebase.jobdispatcher.GooglePlayDriver.Companion.pending
import com.firebase.jobdispatcher.Job
import com.selrodor.live.repository.CUEDataUpdateService as Service
import com.selrodor.live.utils.TimeWindowCalculator.computeInterval
import java.io.File
import java.time.LocalTime
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf

fun link(uri: String?) = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
fun open(uri: String?) = Robolectric.buildActivity(MainActivity::class.java, link(uri)).setup()
fun loaded(activity: MainActivity) = shadowOf(activity.findViewById<WebView>(100)).lastLoadedUrl
fun stored(name: String, key: String) = getApplication().getSharedPreferences(name, 0).getString(key, null)
fun sent() = shadowOf(getApplication()).broadcastIntents.size

// Runs a job as the scheduler does and waits for its callback
fun run(job: Job) {
    val before = sent()
    Robolectric.setupService(Service::class.java).onStartJob(job)
    // Polls up to 201 times, 25 ms apart, idling the main looper so callbacks posted there run,
    // until a broadcast has been sent.
    for (i in 0..200) if (sent() == before) { Thread.sleep(25); shadowOf(getMainLooper()).idle() }
    check(sent() > before) { "the job did not finish" }
}

// The app's start, with Robolectric as the Android host
@RunWith(RobolectricTestRunner::class)
class Launch {
    @Test
    fun app() {
        println(loaded(open(System.getProperty("deeplink")).get()))
        println(stored("deeplink", "deeplink"))
    }

    @Test
    fun job() {
        val arg = { name: String -> System.getProperty(name) }
        Service.scheduleRange(getApplication(), arg("key"), arg("start"), arg("end"))
        run(pending.remove("range")!!)
        println(stored("cue", "theme"))
        println(pending.values)
    }
}

@RunWith(RobolectricTestRunner::class)
class GameDayTest {
    private val theme = File("stubs/cue/themes/gameday-client").readText()
    /**
     * pending is shared by every test, so each new test instance starts with it empty.
     */
    init { pending.clear() }

    private fun at(hours: Long) = LocalTime.now().plusHours(hours).withSecond(0).withNano(0).toString()
    /**
     * at() drops seconds, so a gap can fall up to a minute short of whole hours; adding 99 seconds
     * before dividing rounds it back, e.g. 3555 s gives 1.
     */
    private fun hours(window: Pair<Int, Int>?) = window!!.toList().map { (it + 99) / 3600 }

    @Test
    fun launchLoadsThePageAndStoresEachDeeplink() {
        val controller = open("gameday://match/42?ref=http://x")
        assertEquals(listOf("https://localhost/index.html", "match/42?ref=http://x"), listOf(loaded(controller.get()), stored("deeplink", "deeplink")))
        controller.pause().newIntent(link("gameday://team/7")).resume()
        assertEquals("team/7", stored("deeplink", "deeplink"))
        controller.pause().newIntent(Intent()).resume()
        assertEquals("team/7", stored("deeplink", "deeplink"))
    }

    @Test
    fun computeIntervalFindsTheNextDailyWindow() {
        // before, inside, past, over midnight ahead and begun
        val cases = listOf(1L to 2L, -1L to 1L, -2L to -1L, 1L to -1L, 2L to 1L)
        // For 2 and 1 hours ahead, end comes first but is still ahead, so start moves back a day,
        // is clamped to 0 and the pair is (0, 1).
        assertEquals(listOf(1, 2, 0, 1, 22, 23, 1, 23, 0, 1), cases.flatMap { hours(computeInterval(at(it.first), at(it.second))) })
    }

    @Test
    fun scheduledRangeJobStoresTheThemeAndRunsAgain() {
        val (start, end) = at(1) to at(2)
        Service.scheduleRange(getApplication(), "gameday-client", at(3), at(5))
        // The same tag replaces the job scheduled just before, so only this window's job is under
        // "range".
        Service.scheduleRange(getApplication(), "gameday-client", start, end)
        run(pending.remove("range")!!)
        val job = pending.values.single()
        val extras = listOf(Service.ARG_API_KEY, Service.ARG_START_TIME, Service.ARG_END_TIME).map { job.extras!!.getString(it) }
        assertEquals(listOf("gameday-client", start, end, theme), extras + stored("cue", "theme"))
        assertEquals(listOf(1, 2), hours(job.window))
    }

    @Test
    fun otherJobsFinishWithoutRunningAgain() {
        run(Job("other", Bundle().apply { putString(Service.ARG_API_KEY, null) }))
        assertEquals(theme, stored("cue", "theme"))
        // "9:00" lacks the two-digit hour LocalTime.parse expects, yet the job must still finish
        // with nothing left pending.
        run(Job("range", Bundle().apply { putString(Service.ARG_API_KEY, "refused"); putString(Service.ARG_START_TIME, "9:00") }))
        assertEquals(theme, stored("cue", "theme"))
        assertEquals(0, pending.size)
    }
}
