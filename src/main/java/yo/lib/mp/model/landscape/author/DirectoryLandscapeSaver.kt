/*
 * Writes the manifest, photo and mask into a temporary sibling directory and then swaps it into
 * the landscape's path, so an existing landscape is replaced only after the new files are fully
 * written. Any existing directory is first renamed aside as a backup. The temporary directory is
 * then renamed into place. After that the backup is deleted, or, if that last rename fails,
 * restored. A failed rename makes save return false.
 */
package yo.lib.mp.model.landscape.author

import rs.lib.mp.file.FileIo
import rs.lib.mp.file.FileUtil
import rs.lib.mp.file.LocalFile

import core.AppContext
import core.Logger

private const val logTag = "DirectoryLandscapeSaver"

class DirectoryLandscapeSaver(
    private val landscapeId: String,
    private val manifestJson: String,
    private val photo: ByteArray,
    private val mask: ByteArray
) {
    fun save(): Boolean {
        Logger.info(logTag, "saving $landscapeId ...")
        val contentLocation = landscapeId.removePrefix("file://")
        // Creates temporary directory to support overwriting landscape
        val destDir = LocalFile(contentLocation)
        // Suffixing the app instance id keeps the temp name distinct from the destination; a
        // leftover from an earlier run is deleted first so stale files never reach the result.
        val tempDir = LocalFile("${contentLocation}_${AppContext.getInstanceId()}")
        if (tempDir.exists()) {
            Logger.info(logTag, "removing existing temp dir... ")
            FileUtil.deleteRecursively(tempDir)
        }
        Logger.info(logTag, "creating temp directory ${tempDir.path}")
        tempDir.mkdirs()

        Logger.info(logTag, "writing manifest ...")
        val manifestFile = LocalFile("${tempDir.path}/landscape.ywlj")
        FileIo.writeText(manifestFile.path, manifestJson)

        Logger.info(logTag, "writing photo ...")
        val photoFile = LocalFile("${tempDir.path}/photo.jpg")
        FileIo.writeBytes(photoFile.path, photo)

        Logger.info(logTag, "writing mask ...")
        val maskFile = LocalFile("${tempDir.path}/mask.png")
        FileIo.writeBytes(maskFile.path, mask)

        // Move the existing directory aside before replacing it
        val destDirOld = LocalFile("${contentLocation}_${AppContext.getInstanceId()}_old")
        if (destDir.exists()) {
            Logger.info(logTag, "renaming old dir")
            if (!destDir.renameTo(destDirOld)) {
                Logger.info(logTag, "failed renaming!")
                return false
            }
        }
        Logger.info(logTag, "renaming temp dir to normal")
        if (!tempDir.renameTo(destDir)) {
            Logger.info(logTag, "failed renaming!")
            // The old directory is put back under its name, so a failed save leaves it in place.
            if (destDirOld.exists()) destDirOld.renameTo(destDir)
            return false
        } else {
            // The backup is removed only once the new directory is in place under the destination
            // name.
            if (destDirOld.exists()) {
                Logger.info(logTag, "deleting old dir backup")
                FileUtil.deleteRecursively(destDirOld)
            }
        }
        Logger.info(logTag, "saving finished")
        return true

    }
}
