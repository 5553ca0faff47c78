/*
 * Writes text or bytes to a path, replacing any existing content.
 */
package rs.lib.mp.file

import java.io.File

object FileIo {
    fun writeText(path: String, text: String) = File(path).writeText(text)

    fun writeBytes(path: String, bytes: ByteArray) = File(path).writeBytes(bytes)
}
