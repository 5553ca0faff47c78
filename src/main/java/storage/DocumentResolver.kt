package storage

import android.net.Uri
import core.AppContext

/** Opens documents that the app is handed by URI, through the app's ContentResolver. */
object DocumentResolver {
    class Document(val uri: String, private val type: String?) {
        fun isFile(): Boolean = type != DIRECTORY_TYPE

        fun isDirectory(): Boolean = type == DIRECTORY_TYPE
    }

    private const val DIRECTORY_TYPE = "vnd.android.document/directory"

    /** The document at the URI, or null when it can't be opened. */
    fun resolve(uri: String): Document? {
        val resolver = AppContext.context.contentResolver
        val parsed = Uri.parse(uri)
        return try {
            val type = resolver.getType(parsed)
            if (type != DIRECTORY_TYPE) {
                val stream = resolver.openInputStream(parsed) ?: return null
                stream.use { it.read() }
            }
            Document(uri, type)
        } catch (e: Exception) {
            null
        }
    }
}
