/*
 * Builds the window's screen from the activity's display size: a renderer of that pixel width and
 * height, a view on it, and a ScreenLayout over the landscape controller. It also keeps one yes/no
 * prompt and a mode that starts as REGULAR. Its thread is the app's main thread, looked up on each
 * call.
 */
package window

import android.app.Activity
import android.app.AlertDialog
import core.AppContext
import rs.lib.mp.pixi.RenderContext
import rs.lib.mp.pixi.Renderer
import rs.lib.mp.pixi.View
import screen.ScreenLayout
import thread.ThreadController
import yo.lib.mp.gl.landscape.core.LandscapeController

/** The app's window: its screen, its thread (the main thread) and its prompt. */
class AppWindow(activity: Activity, landscapeController: LandscapeController) {
    enum class Mode { REGULAR, TUTORIAL }

    class Screen(private val layout: ScreenLayout) {
        fun getLayout(): ScreenLayout = layout
    }

    /** Asks the user a yes/no question in a dialog. */
    class Prompt(private val activity: Activity) {
        var dialog: AlertDialog? = null
            private set

        fun request(callback: (String) -> Unit) {
            // Dismisses any dialog still open first, so only the newest question shows; the
            // callback gets "yes" or "no" from the button pressed.
            close()
            dialog = AlertDialog.Builder(activity)
                .setMessage("Do you like this landscape?")
                .setPositiveButton("Yes") { _, _ -> callback("yes") }
                .setNegativeButton("No") { _, _ -> callback("no") }
                .show()
        }

        fun close() {
            dialog?.dismiss()
            dialog = null
        }
    }

    private val metrics = activity.resources.displayMetrics
    private val screen = Screen(
        ScreenLayout(View(RenderContext(Renderer(metrics.widthPixels.toFloat(), metrics.heightPixels.toFloat()))), landscapeController)
    )
    private val prompt = Prompt(activity)
    var mode = Mode.REGULAR
        private set

    fun getScreen(): Screen = screen

    fun getThread(): ThreadController = AppContext.getMainThread()

    fun getPrompt(): Prompt = prompt

    fun setMode(value: Mode) {
        mode = value
    }
}
