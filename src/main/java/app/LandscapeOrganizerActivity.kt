/*
 * Shows one text view built from two launch extras: the landscape string and, when the middle flag
 * is true, a suffix.
 */
package app

import android.app.Activity
import android.os.Bundle
import android.widget.TextView

/** The landscape organizer: shows the landscape that it was opened for. */
class LandscapeOrganizerActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = TextView(this)
        // A missing landscape extra is joined into the text as "null".
        view.text = "Landscape organizer: " + intent.getStringExtra(EXTRA_SCROLL_TO_LANDSCAPE) +
            if (intent.getBooleanExtra(EXTRA_SCROLL_TO_MIDDLE, false)) " (in the middle)" else ""
        setContentView(view)
    }

    companion object {
        const val EXTRA_SCROLL_TO_LANDSCAPE = "extra_scroll_to_landscape"
        const val EXTRA_SCROLL_TO_MIDDLE = "extra_scroll_to_middle"
    }
}
