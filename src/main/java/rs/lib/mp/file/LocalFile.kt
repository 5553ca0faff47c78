package rs.lib.mp.file

import java.io.File

/** A file or folder of this device, by path. */
class LocalFile(val path: String) {
    internal val file = File(path)

    fun exists(): Boolean = file.exists()

    fun mkdirs(): Boolean = file.mkdirs()

    fun renameTo(dest: LocalFile): Boolean = file.renameTo(dest.file)
}
