/*
 * Writes a landscape as an uncompressed zip archive at the path given by the landscape id. The
 * archive holds landscape.ywlj (the manifest as UTF-8), photo.jpg and mask.png. Every entry uses
 * the STORED method, so configureBlobZipEntry computes its size and CRC-32 from the bytes before
 * the entry is opened, and writeBlob then copies the bytes unchanged. save turns any exception
 * into false. The companion also builds a fully transparent ARGB bitmap of a given size.
 */
package yo.lib.mp.model.landscape.author

import android.graphics.Bitmap

import java.io.BufferedOutputStream
import java.io.FileOutputStream
import java.io.OutputStream
import java.nio.charset.Charset
import java.util.zip.CRC32
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

import core.Logger
import utils.IoUtils

private const val logTag = "ZipLandscapeSaver"

/**
 * Saves landscape archive to a zipped file.
 */
class ZipLandscapeSaver(
    private val landscapeId: String,
    private val manifestJson: String,
    private val photo: ByteArray,
    private val mask: ByteArray
) {
    private fun writeToZip(stream: OutputStream) {
        Logger.debug(logTag, "writeToZip")
        val zipOut = ZipOutputStream(BufferedOutputStream(stream))
        try {
            zipOut.setLevel(0)

            // write manifest
            var zipEntry = ZipEntry("landscape.ywlj")
            zipEntry.method = ZipEntry.STORED
            Logger.debug(logTag, "writeToZip: writing manifest blob ...")
            var blob = manifestJson.toByteArray(charset = Charset.forName("utf-8"))
            // ZipOutputStream rejects a STORED entry whose size, compressed size and CRC are not
            // set before putNextEntry; with no compression, both sizes equal the byte count.
            configureBlobZipEntry(blob, zipEntry)
            zipOut.putNextEntry(zipEntry)
            writeBlob(zipOut, blob)

            // write photo
            zipEntry = ZipEntry("photo.jpg")
            zipEntry.method = ZipEntry.STORED
            Logger.debug(logTag, "writeToZip: writing photo blob entry ...")
            blob = photo
            configureBlobZipEntry(blob, zipEntry = zipEntry)
            zipOut.putNextEntry(zipEntry)
            writeBlob(zipOut, blob)

            // write mask
            zipEntry = ZipEntry("mask.png")
            zipEntry.method = ZipEntry.STORED
            Logger.debug(logTag, "writeToZip: writeToZip mask blob entry ...")
            blob = mask
            configureBlobZipEntry(blob, zipEntry = zipEntry)
            zipOut.putNextEntry(zipEntry)
            writeBlob(zipOut, blob)

            zipOut.flush()
            // This ends the mask entry; each earlier entry is closed by the following
            // putNextEntry.
            zipOut.closeEntry()
        } finally {
            // Closing the zip stream writes the central directory and also closes the file stream
            // passed in.
            IoUtils.closeQuietly(zipOut)
        }
        Logger.debug(logTag, "writeToZip: finished")
    }

    fun save(): Boolean {
        try {
            val outputStream = FileOutputStream(landscapeId)
            writeToZip(stream = outputStream)
            outputStream.flush()
            return true
        } catch (e: Exception) {
            return false
        }
    }

    companion object {
        fun configureBlobZipEntry(bytes: ByteArray, zipEntry: ZipEntry) {
            val crc = CRC32()
            val dataSize = bytes.size.toLong()
            // Example: a 3-byte blob gets size 3, compressedSize 3 and the CRC-32 of those three
            // bytes.
            crc.update(bytes, 0, bytes.size)
            zipEntry.size = dataSize
            zipEntry.compressedSize = dataSize
            zipEntry.crc = crc.value
        }

        fun createEmptyMaskBitmap(width: Int, height: Int): Bitmap {
            // Throws Error rather than returning null if the bitmap cannot be allocated.
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                ?: throw Error("Failed to allocate buffer")

            // ensure buffer is transparent
            bitmap.eraseColor(0)
            return bitmap
        }

        fun writeBlob(outputStream: OutputStream, bytes: ByteArray) {
            outputStream.write(bytes, 0, bytes.size)
            outputStream.flush()
            Logger.debug(logTag, "writePhotoBlob: ${bytes.size} bytes written")
        }
    }
}
