/*
 * Launch activity: sets up the shared app context, loads the model, starts reading the showcase
 * database and, on a fresh start, adds the main fragment to a frame container.
 */
package app

import android.app.Activity
import android.os.Bundle
import android.widget.FrameLayout
import app.test.MainFragment
import core.AppContext
import yo.lib.mp.model.YoModel

/** The launcher: sets up the app's context and model, and shows the main fragment. */
class MainActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppContext.setup(this)
        YoModel.load(this)
        val showcase = YoModel.showcaseRepository
        // The listener is added before the read starts, so it is in place when the read-finished
        // signal is dispatched.
        showcase.onReadShowcaseFinished.add { showcase.requestLoadShowcaseTask() }
        showcase.readShowcaseDatabase()

        val root = FrameLayout(this)
        root.id = CONTAINER_ID
        setContentView(root)
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would give a second copy.
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction().add(CONTAINER_ID, MainFragment(), FRAGMENT_TAG).commitNow()
        }
    }

    /**
     * The cast throws if no fragment carries the tag.
     */
    val mainFragment: MainFragment
        get() = fragmentManager.findFragmentByTag(FRAGMENT_TAG) as MainFragment

    companion object {
        private const val CONTAINER_ID = 1
        private const val FRAGMENT_TAG = "main"
    }
}
