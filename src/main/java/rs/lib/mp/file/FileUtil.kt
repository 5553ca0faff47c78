package rs.lib.mp.file

import java.io.InputStream

object FileUtil {
    /** A plain absolute path such as "/sdcard/a.yla"; a URI such as "file:///sdcard/a.yla" is not one. */
    fun isLocalPath(path: String?): Boolean = path != null && path.startsWith("/")

    /** Reads the stream to its end and closes it. */
    fun readBytes(stream: InputStream): ByteArray = stream.use { it.readBytes() }

    fun deleteRecursively(file: LocalFile): Boolean = file.file.deleteRecursively()
}
