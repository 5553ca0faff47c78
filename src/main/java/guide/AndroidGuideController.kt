package guide

import android.content.Context
import ui.tutorial.TutorialController
import window.AppWindow

/** Runs the app's guide scripts on the window; remembers which guides were shown. */
class AndroidGuideController(val win: AppWindow, context: Context) {
    private val prefs = context.getSharedPreferences("guide", Context.MODE_PRIVATE)
    var tutorial: TutorialController? = null
        private set

    fun start(script: GuideScript) {
        script.start()
    }

    fun isShown(name: String): Boolean = prefs.getBoolean(name, false)

    fun setShown(name: String) {
        prefs.edit().putBoolean(name, true).apply()
    }

    /** Starts the tutorial on the window, ending one that runs. */
    fun startTutorial() {
        tutorial?.takeIf { it.isRunning && !it.isDisposed }?.finish()
        tutorial = TutorialController(win).also { it.start() }
    }

    fun dispose() {
        tutorial?.takeIf { it.isRunning }?.dispose()
    }
}
