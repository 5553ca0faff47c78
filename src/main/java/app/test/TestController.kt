/*
 * Holds developer test actions attached to a MainFragment. runTest and the billing test only do
 * something when DevFlags.testEnabled is set. saveLandscape reads the selected landscape's photo
 * and mask from its archive on the calling thread. It then hands those bytes to SaveLandscapeTask,
 * which writes them with the manifest on a ThreadController thread, and a toast reports the
 * result. The other methods open the guide, fixed landscape pages or the store through the
 * fragment's controllers.
 */
package app.test

import android.net.Uri
import android.widget.Toast
import archive.ArchiveEntry
import core.AppContext
import core.DevFlags
import guide.AndroidGuideController
import guide.GuideScript
import java.io.File
import java.util.Random
import core.Logger
import main.MainController
import rs.lib.mp.file.FileUtil
import rs.lib.mp.task.ThreadTask
import thread.ThreadController
import yo.lib.mp.model.Disk
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.landscape.author.AuthorLandscapeSaver

class TestController(private val fragment: MainFragment) {
  private var random: Random = Random()

  private fun saveLandscape() {
    val locationManager = YoModel.locationManager
    // The landscape id resolved for the selected location is then used as a URI for both the
    // archive entries and the folder name.
    val landscapeId = YoModel.landscapeManager.resolveLandscapeIdForLocationId(locationManager.selectedId)
    val info = LandscapeInfoCollection.get(landscapeId)
    val dirPath = Disk.getStorageDirPath(Disk.AUTHOR_LANDSCAPES)
    // The folder name is the last path segment with ".yla" removed, for example "abc.yla" becomes
    // "abc"; replace removes every occurrence of ".yla".
    val sourceLandscapeId = checkNotNull(Uri.parse(landscapeId).lastPathSegment).replace(".yla", "")
    val dir = File(dirPath, sourceLandscapeId)
    // Both files are read into memory here, before the task exists; checkNotNull throws
    // IllegalStateException if an entry stream is null.
    val photoMedia = ArchiveEntry(fragment.requireContext(), Uri.parse(landscapeId), "photo.jpg")
    val photoStream = checkNotNull(photoMedia.openStream())
    val photoBytes = FileUtil.readBytes(photoStream)
    val maskStream = checkNotNull(ArchiveEntry(fragment.requireContext(), Uri.parse(landscapeId), "mask.png").openStream())
    val maskBytes = FileUtil.readBytes(maskStream)
    // The absolute folder path is passed as the task's newLandscapeId and becomes the saver's
    // target.
    val task = SaveLandscapeTask(info, dir.absolutePath, photoBytes, maskBytes, AppContext.getThreadController())
    // The toast shows only once the task signals finish, and tells whether the save failed.
    task.onFinishSignal.add {
      Toast.makeText(fragment.requireActivity(), (if (task.error == null) "Saved landscape to " else "Failed to save landscape to ") + dir.absolutePath, Toast.LENGTH_LONG).show()
    }
    // The finish listener is added before start, so the toast is already in place when the task
    // finishes.
    task.start()
  }

  fun runTest() {
    if (DevFlags.testEnabled) {
      saveLandscape()
      // saveLandscape only starts the task, so this reload can run before the save has finished.
      getController().getLandscapeController().reload {}
    }
    // This is logged even when testing is disabled.
    Logger.info("TestController", "test: finished!")
  }

  fun runBillingTestIfEnabled() {
    if (DevFlags.testEnabled) {
      runBillingTest()
    }
  }

  fun onStart() {
  }

  fun showGuide() {
    // The cast throws ClassCastException if the guide controller is not the Android one.
    val guideController = getController().getGuideController() as AndroidGuideController
    val intro = GuideScript(guideController)
    // These flags are set before start so the script runs immediately and is shown whatever its
    // usual conditions say.
    intro.testMode = true
    intro.setSkipDelays(true)
    intro.setForceShow(true)
    guideController.start(intro)
  }

  fun openCommentsPage() {
    val urlLandscapeId = "634"
    val domain = YoModel.rootDomain
    val url = "http://landscape.$domain/l/$urlLandscapeId#commento-db1dd97f031ec47e51d863af21e2088dac75a7fa3ddedf03adb0da351f54d923"
    fragment.getLinkOpener().openUrl(url)
  }

  fun openLandscapePage() {
    val urlLandscapeId = "2866"
    val domain = YoModel.rootDomain
    val url = "http://landscape.$domain/l/$urlLandscapeId"
    // These extras tell the organizer to scroll to the given landscape URL and to place it in the
    // middle; overlays are closed before the organizer is opened.
    val map = HashMap<String?, Any?>()
    map["extra_scroll_to_landscape"] = url
    map["extra_scroll_to_middle"] = true

    fragment.closeOverlays()
    fragment.getMainController().openLandscapeOrganizer(url, map)
  }

  private fun getController(): MainController = fragment.getMainController()

  private fun runBillingTest() {
    val service = YoModel.requireBillingController().service
    // A fixed item id is consumed through the billing controller's service.
    service.consumePurchase("YOUR_BILLING_ITEM_ID")
  }

  fun openPlayStore() {
    // Opens the store listing for a fixed package id, with null as the second argument.
    fragment.getLinkOpener().openStore("com.example.ocean", null)
  }

  /**
   * Keeps the landscape info and the already-read image bytes, and runs doRun on a thread from the
   * given controller.
   */
  private class SaveLandscapeTask(
    private val info: LandscapeInfo,
    private val newLandscapeId: String,
    private val photoBytes: ByteArray,
    private val maskBytes: ByteArray,
    threadController: ThreadController
  ) : ThreadTask(threadController) {
    /**
     * Writes the serialized manifest together with the photo and mask bytes read earlier; a failed
     * save becomes the task's error.
     */
    override fun doRun() {
      // The manifest is serialized when the task runs, not when it is built.
      val manifest = info.manifest
      val manifestJson = manifest.serializeToString()
      val saver = AuthorLandscapeSaver(newLandscapeId)
      // check throws IllegalStateException with the target path when saver.save returns false.
      check(saver.save(manifestJson, photoBytes, maskBytes)) { "Saving landscape to $newLandscapeId failed" }
    }
  }
}
