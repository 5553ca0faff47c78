/*
 * Maps a storage kind to its folder under the app's files folder, creating the folder if needed;
 * AUTHOR_LANDSCAPES is the only kind accepted.
 */
package yo.lib.mp.model

import core.AppContext
import java.io.File

/** The app's storage folders, by kind. */
object Disk {
    const val AUTHOR_LANDSCAPES = 6

    fun getStorageDirPath(kind: Int): String {
        require(kind == AUTHOR_LANDSCAPES) { "Unknown storage kind $kind" }
        val dir = File(AppContext.context.filesDir, "landscape/author")
        dir.mkdirs()
        return dir.path
    }
}
