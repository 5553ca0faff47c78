package yo.lib.mp.gl.landscape.core

import android.net.Uri
import archive.ArchiveEntry
import core.AppContext
import core.Logger
import java.io.File
import org.json.JSONObject
import rs.lib.mp.file.FileUtil
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.landscape.LandscapeManifest

/** Opens landscapes (a .yla archive or a folder) and keeps the one shown. */
class LandscapeController {
    var landscape: Landscape? = null
        private set

    /** Reads the landscape's manifest into LandscapeInfoCollection and shows it. */
    fun open(landscapeId: String) {
        val uri = Uri.parse(landscapeId)
        val stream = if (landscapeId.endsWith(".yla")) {
            checkNotNull(ArchiveEntry(AppContext.context, uri, MANIFEST).openStream()) { "No $MANIFEST in $landscapeId" }
        } else {
            File(checkNotNull(uri.path), MANIFEST).inputStream()
        }
        val manifest = LandscapeManifest(JSONObject(String(FileUtil.readBytes(stream))))
        val info = LandscapeInfo(landscapeId, manifest)
        LandscapeInfoCollection.put(info)
        landscape = Landscape(info)
        Logger.info("LandscapeController", "opened $landscapeId")
    }

    /** Opens the shown landscape again, then calls back. */
    fun reload(callback: () -> Unit) {
        landscape?.let { open(it.info.id) }
        callback()
    }

    companion object {
        const val MANIFEST = "landscape.ywlj"
    }
}
