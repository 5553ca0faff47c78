/*
 * Saves an authored landscape from its manifest JSON, photo bytes and mask bytes: an id ending in
 * ".yla" is written as a zip archive and any other id as a directory, and the chosen saver's
 * result is returned.
 */
package yo.lib.mp.model.landscape.author

import core.Logger

class AuthorLandscapeSaver(
    val landscapeId: String
) {
    fun save(manifestJson: String, photo: ByteArray, mask: ByteArray): Boolean {
        Logger.info("AuthorLandscapeSaver", "saving $landscapeId")
        val ok: Boolean
        if (landscapeId.endsWith(".yla")) {
            ok = ZipLandscapeSaver(landscapeId, manifestJson, photo, mask).save()
        } else {
            ok = DirectoryLandscapeSaver(landscapeId, manifestJson, photo, mask).save()
        }
        Logger.info("AuthorLandscapeSaver", "landscaped saving ok=$ok")
        return ok
    }
}
