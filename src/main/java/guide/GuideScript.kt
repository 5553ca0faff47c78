package guide

import android.os.Handler
import android.os.Looper

/**
 * The intro guide: shows the tutorial once, after a delay. Forced, it shows even when it was
 * shown before; in test mode it does not record that it was shown.
 */
class GuideScript(private val guideController: AndroidGuideController) {
    var testMode = false
    private var skipDelays = false
    private var forceShow = false

    fun setSkipDelays(value: Boolean) {
        skipDelays = value
    }

    fun setForceShow(value: Boolean) {
        forceShow = value
    }

    fun start() {
        if (!forceShow && guideController.isShown(NAME)) return
        if (skipDelays) show() else Handler(Looper.getMainLooper()).postDelayed({ show() }, DELAY_MS)
    }

    private fun show() {
        if (!testMode) guideController.setShown(NAME)
        guideController.startTutorial()
    }

    companion object {
        private const val NAME = "intro"
        const val DELAY_MS = 3000L
    }
}
