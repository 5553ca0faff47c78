/*
 * Builds the app window around a new landscape controller and a guide controller on that window,
 * and lays out the screen once at creation. openLandscapeOrganizer starts the organizer activity,
 * passing booleans as boolean extras and every other value as a string.
 */
package main

import android.app.Activity
import android.content.Intent
import app.LandscapeOrganizerActivity
import core.Logger
import guide.AndroidGuideController
import window.AppWindow
import yo.lib.mp.gl.landscape.core.LandscapeController

/** Owns the app's window, its landscape controller and its guide controller. */
class MainController(private val activity: Activity) {
    /**
     * Declaration order matters: window needs landscapeController, and guideController needs
     * window.
     */
    private val landscapeController = LandscapeController()
    val window = AppWindow(activity, landscapeController)
    private val guideController = AndroidGuideController(window, activity)

    init {
        window.getScreen().getLayout().layout()
    }

    fun getLandscapeController(): LandscapeController = landscapeController

    fun getGuideController(): AndroidGuideController = guideController

    /** Starts the landscape organizer with the given extras. */
    fun openLandscapeOrganizer(url: String, extras: Map<String?, Any?>) {
        Logger.info("MainController", "openLandscapeOrganizer: $url")
        val intent = Intent(activity, LandscapeOrganizerActivity::class.java)
        // A flag such as extra_scroll_to_middle must arrive as a Boolean, or getBooleanExtra reads
        // false; a null value is put as a null string.
        extras.forEach { (key, value) ->
            if (value is Boolean) intent.putExtra(key, value) else intent.putExtra(key, value?.toString())
        }
        activity.startActivity(intent)
    }

    fun dispose() {
        guideController.dispose()
        window.getPrompt().close()
    }
}
