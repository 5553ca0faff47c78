/*
 * Closes a Closeable, doing nothing for null and ignoring any IOException from close.
 */
package utils

import java.io.Closeable
import java.io.IOException

object IoUtils {
    fun closeQuietly(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (e: IOException) {
        }
    }
}
