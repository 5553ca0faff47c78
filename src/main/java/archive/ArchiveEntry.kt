package archive

import android.content.Context
import android.net.Uri
import java.io.FileInputStream
import java.io.InputStream
import java.util.zip.ZipInputStream

/** One entry of a zip archive (.yla) that the app is handed by URI. */
class ArchiveEntry(private val context: Context, private val uri: Uri, private val name: String) {
    /** The entry's bytes as a stream, or null when the archive has no such entry. */
    fun openStream(): InputStream? {
        val raw = if (uri.scheme == "file") FileInputStream(uri.path) else context.contentResolver.openInputStream(uri)
        val zip = ZipInputStream(raw ?: return null)
        while (true) {
            val entry = zip.nextEntry ?: break
            if (entry.name == name) return zip
        }
        zip.close()
        return null
    }
}
