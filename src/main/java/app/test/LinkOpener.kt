package app.test

import android.app.Activity
import android.content.Intent
import android.net.Uri

/** Opens links in other apps: web pages, and app store pages. */
class LinkOpener(private val activity: Activity) {
    fun openUrl(url: String) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    fun openStore(packageName: String, referrer: String?) {
        val query = "id=$packageName" + (referrer?.let { "&referrer=" + Uri.encode(it) } ?: "")
        openUrl("market://details?$query")
    }
}
