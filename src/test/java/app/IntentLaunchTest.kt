/*
 * Launches the app through AppRunner with various intents and checks the resulting launch input
 * and selected location. The results are read back from YoModel, from the input, or from
 * Robolectric's toast and log shadows. The companion's writeYla saves an archive from fixed
 * manifest, photo and mask bytes, and TestControllerTest reuses it.
 */
package app

import android.content.Intent
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.landscape.author.ZipLandscapeSaver

@RunWith(RobolectricTestRunner::class)
class IntentLaunchTest {
    @get:Rule
    val folder = TemporaryFolder()

    private fun view(data: String) = Intent(Intent.ACTION_VIEW, Uri.parse(data))

    private fun launch(intent: Intent) = AppRunner.start(intent).get().mainFragment.input

    @Test
    fun sharedLandscapeFileOpensForTheSelectedLocation() {
        val yla = writeYla(folder.root.path + "/mine.yla")
        val input = launch(view("file://$yla"))
        val landscapeId = YoModel.landscapeManager.resolveLandscapeIdForLocationId(YoModel.locationManager.selectedId)
        assertEquals("file://$yla", landscapeId)
        assertEquals(MANIFEST, LandscapeInfoCollection.get(landscapeId).manifest.serializeToString())
        assertFalse(input.isDefaultLaunch)
    }

    @Test
    fun locationComesFromJsonWeatherLinkOrNotification() {
        assertTrue(launch(Intent(Intent.ACTION_MAIN)).isDefaultLaunch)
        assertEquals("#home", YoModel.locationManager.selectedId)
        // The JSON's geoname_id gets a gn: prefix; the link's location_id below is already
        // prefixed and is kept as is.
        launch(view("{\"geoname_id\":\"2643743\"}"))
        assertEquals("gn:2643743", YoModel.locationManager.selectedId)
        launch(view("http://example.org/weather?location_id=gn:524901"))
        assertEquals("gn:524901", YoModel.locationManager.selectedId)
        // A rain notification is a default launch: its locationId extra is not selected, and its
        // opening shows up in the log as an analytics event.
        val notification = Intent(Intent.ACTION_MAIN).addCategory("rain_notification").putExtra("locationId", "gn:2643743")
        assertTrue(launch(notification).isDefaultLaunch)
        assertEquals("#home", YoModel.locationManager.selectedId)
        assertTrue(ShadowLog.getLogs().any { it.msg.contains("morning_rain_notification_app_opened") })
    }

    @Test
    fun unopenableContentUriIsToldAndTheAppRunsOn() {
        val input = launch(view("content://nowhere/doc"))
        assertEquals("Can not open uri", ShadowToast.getTextOfLatestToast())
        assertNull(input.getLandscapeId())
        assertEquals("#home", YoModel.locationManager.selectedId)
    }

    @Test
    fun plainPathOpensNoLandscape() {
        assertNull(launch(view(writeYla(folder.root.path + "/a.yla"))).getLandscapeId())
    }

    @Test
    fun dateTimeAndLiveAreKeptAndMakeNoDefaultLaunch() {
        val input = launch(Intent(Intent.ACTION_MAIN).putExtra("date", "2026-12-24").putExtra("time", "13:45").putExtra("live", true))
        // This is UTC midnight of that day in epoch ms, 20811 × 86,400,000; the time is ms after
        // midnight, 13 × 3,600,000 + 45 × 60,000.
        assertEquals(1798070400000L, input.date)
        assertEquals(49500000L, input.time)
        assertTrue(input.live)
        assertFalse(input.isDefaultLaunch)
    }

    companion object {
        const val MANIFEST = "{\"name\":\"Mine\"}"
        val PHOTO = byteArrayOf(1, 2, 3, 4)
        val MASK = byteArrayOf(9, 8, 7)

        fun writeYla(path: String): String {
            // Fails the calling test at once if the archive cannot be saved.
            assertTrue(ZipLandscapeSaver(path, MANIFEST, PHOTO, MASK).save())
            return path
        }
    }
}
