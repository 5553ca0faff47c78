/*
 * Drives MainFragment's test controller after a launch on an archive written by
 * IntentLaunchTest.writeYla. It checks the controller's effects on disk, in toasts, in the log and
 * in the activities it starts. DevFlags.testEnabled is global, so tests that turn it on rely on
 * tearDown turning it off. The last test also checks the author saver and the empty mask helper
 * directly.
 */
package app.test

import android.content.Intent
import android.net.Uri
import app.AppRunner
import app.IntentLaunchTest
import app.LandscapeOrganizerActivity
import core.DevFlags
import java.io.File
import java.nio.file.Files
import java.util.zip.ZipFile
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import yo.lib.mp.model.Disk
import yo.lib.mp.model.landscape.author.AuthorLandscapeSaver
import yo.lib.mp.model.landscape.author.ZipLandscapeSaver

@RunWith(RobolectricTestRunner::class)
class TestControllerTest {
    @get:Rule
    val folder = TemporaryFolder()

    @After
    fun tearDown() {
        DevFlags.testEnabled = false
    }

    private fun startOnYla(): MainFragment {
        val yla = IntentLaunchTest.writeYla(folder.root.path + "/mine.yla")
        return AppRunner.start(Intent(Intent.ACTION_VIEW, Uri.parse("file://$yla"))).get().mainFragment
    }

    private fun logged(text: String) = ShadowLog.getLogs().count { it.msg.contains(text) }

    /**
     * Robolectric removes the intent it returns and gives null when none is left, so each call
     * takes the next started activity in order.
     */
    private fun nextStarted() = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    @Test
    fun runTestSavesTheLandscapeIntoTheAuthorFolderAndReplacesIt() {
        DevFlags.testEnabled = true
        val fragment = startOnYla()
        val dir = File(Disk.getStorageDirPath(Disk.AUTHOR_LANDSCAPES), "mine")
        // Saving twice must still leave a single folder, mine, so the second save replaces the
        // first instead of adding a copy.
        repeat(2) {
            fragment.testController.runTest()
            AppRunner.settle()
        }
        assertEquals(IntentLaunchTest.MANIFEST, File(dir, "landscape.ywlj").readText())
        assertArrayEquals(IntentLaunchTest.PHOTO, File(dir, "photo.jpg").readBytes())
        assertArrayEquals(IntentLaunchTest.MASK, File(dir, "mask.png").readBytes())
        assertEquals(listOf("mine"), dir.parentFile.list()!!.toList())
        assertEquals("Saved landscape to " + dir.absolutePath, ShadowToast.getTextOfLatestToast())
        // One such log line per runTest call.
        assertEquals(2, logged("test: finished!"))
    }

    @Test
    fun runTestReportsASaveThatCannotTakeTheFolderName() {
        DevFlags.testEnabled = true
        val fragment = startOnYla()
        val dir = File(Disk.getStorageDirPath(Disk.AUTHOR_LANDSCAPES), "mine")
        dir.parentFile.mkdirs()
        // A dangling link holds the folder name, so the save cannot create the folder there and
        // must report failure.
        Files.createSymbolicLink(dir.toPath(), File(dir.parentFile, "gone").toPath())
        fragment.testController.runTest()
        AppRunner.settle()
        assertEquals("Failed to save landscape to " + dir.absolutePath, ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun flagOffRunTestAndBillingTestOnlyLog() {
        val fragment = startOnYla()
        fragment.testController.runTest()
        fragment.testController.runBillingTestIfEnabled()
        AppRunner.settle()
        // With the flag off, runTest only logs its end and the billing test does nothing; once the
        // flag is on, the billing stub reports the item unpaid.
        assertEquals(1, logged("test: finished!"))
        assertEquals(0, ShadowToast.shownToastCount())
        assertEquals(0, logged("consumePurchase"))
        DevFlags.testEnabled = true
        fragment.testController.runBillingTestIfEnabled()
        assertEquals(1, logged("YOUR_BILLING_ITEM_ID is not purchased"))
    }

    @Test
    fun zipSaverWritesStoredEntriesAndFailsWithoutFolder() {
        val out = folder.root.path + "/out.yla"
        // Entries are checked in order: manifest, photo, then mask.
        assertTrue(AuthorLandscapeSaver(out).save("{}", byteArrayOf(5), byteArrayOf(6, 7)))
        ZipFile(out).use { zip ->
            assertEquals(listOf("landscape.ywlj", "photo.jpg", "mask.png"), zip.entries().toList().map { it.name })
            assertArrayEquals(byteArrayOf(6, 7), zip.getInputStream(zip.getEntry("mask.png")).readBytes())
        }
        // A save whose parent folder is missing returns false rather than throwing.
        assertFalse(AuthorLandscapeSaver(folder.root.path + "/no/such/out.yla").save("{}", byteArrayOf(), byteArrayOf()))
        val mask = ZipLandscapeSaver.createEmptyMaskBitmap(4, 3)
        assertEquals(4 to 3, mask.width to mask.height)
        // The empty mask has the requested 4 × 3 size and a pixel value of 0, fully transparent.
        assertEquals(0, mask.getPixel(2, 1))
    }

    @Test
    fun linksAndOrganizerStartTheirScreens() {
        val fragment = startOnYla()
        // A prompt is opened first so that openLandscapePage can be seen to close it.
        fragment.getMainController().window.getPrompt().request { }
        fragment.testController.openCommentsPage()
        assertTrue(nextStarted().dataString!!.startsWith("http://landscape.example.org/l/634#commento-"))
        fragment.testController.openPlayStore()
        assertEquals("market://details?id=com.example.ocean", nextStarted().dataString)
        fragment.testController.openLandscapePage()
        assertNull(fragment.getMainController().window.getPrompt().dialog)
        val organizer = nextStarted()
        assertEquals(LandscapeOrganizerActivity::class.java.name, organizer.component!!.className)
        // The organizer is asked to scroll to the middle, and once shown, the first child of its
        // content view lists the landscape page link.
        assertTrue(organizer.getBooleanExtra("extra_scroll_to_middle", false))
        val shown = Robolectric.buildActivity(LandscapeOrganizerActivity::class.java, organizer).setup().get()
        val text = (shown.findViewById<android.view.ViewGroup>(android.R.id.content)!!.getChildAt(0) as android.widget.TextView).text
        assertTrue(text.contains("http://landscape.example.org/l/2866"))
    }
}
