/*
 * Reads serialized packets and writes images and text files under the app's private files
 * directory. The read methods deserialize one object from a stream and return null on any failure.
 * The write methods target filesDir, or filesDir/subDirectoryName, creating the directory if it is
 * missing. They overwrite the target file and return true on success, or null when an exception is
 * caught, never false. Every caught exception is printed and reported to Crashlytics. Methods
 * marked @Synchronized lock on the PacketStorage instance, so those calls on one instance run one
 * at a time.
 */
package app.wallpaper

import android.content.Context
import android.graphics.Bitmap
import app.maps.AdsHelper
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.sytenia.butterflies.live.wallpaper.decoders.PacketButterfly
import com.sytenia.butterflies.live.wallpaper.decoders.PacketImages
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.File
import java.io.FileOutputStream
import java.io.FileWriter
import java.io.InputStream
import java.io.ObjectInputStream

class PacketStorage {
    /**
     * Reads exactly one Java-serialized object. A stream holding another type fails the cast and
     * returns null, as does any I/O or class error. The stream is closed in every case.
     */
    @Synchronized
    fun readImages(inputStream: InputStream): PacketImages? {
        var packetImages: PacketImages?
        try {
            val ois = ObjectInputStream(inputStream)
            packetImages = ois.readObject() as PacketImages
            ois.close()
            inputStream.close()
        } catch (ex: Exception) {
            ex.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(ex)
            packetImages = null
        } finally {
            inputStream.close()
        }
        return packetImages
    }

    /**
     * Follows the same contract as readImages, but for a PacketButterfly.
     */
    @Synchronized
    fun readButterfly(inputStream: InputStream): PacketButterfly? {
        var packetButterfly: PacketButterfly?
        try {
            val ois = ObjectInputStream(inputStream)
            packetButterfly = ois.readObject() as PacketButterfly
            ois.close()
            inputStream.close()
        } catch (ex: Exception) {
            ex.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(ex)
            packetButterfly = null
        } finally {
            inputStream.close()
        }
        return packetButterfly
    }
    @Synchronized
    fun saveBitmap(context: Context, byteArray: ByteArray, subDirectoryName: String, fileName: String, asJpeg: Boolean = false): Boolean ?{
        try {
            // The bytes pass through AdsHelper.decode before Glide loads them into a Bitmap.
            val byteArrayDec = AdsHelper.decode(byteArray)
            // submit().get() blocks the calling thread until decoding ends. Both caches are
            // skipped, so every call decodes anew and Glide keeps nothing.
            val bitmap = Glide.with(context)
                .asBitmap()
                .load(byteArrayDec)
                .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                .submit().get()

            val mediaStorageDir: String
            // An empty subDirectoryName writes straight into filesDir; for example, subdirectory
            // "packs" with file "a.png" gives filesDir/packs/a.png.
            if (subDirectoryName == "") {
                mediaStorageDir = context.filesDir.absolutePath
            } else {
                mediaStorageDir = context.filesDir.absolutePath + File.separator + subDirectoryName
            }
            val dirFile = File(mediaStorageDir)
            if (!dirFile.exists()) {
                // mkdirs also creates any missing parent directories; if it fails, opening the
                // output stream throws and the catch below handles it.
                dirFile.mkdirs()
            }
            val outStream = FileOutputStream(File(mediaStorageDir, fileName))
            if (asJpeg) {
                // Quality 100 is the highest JPEG setting; PNG is lossless and ignores the value.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream)
            } else {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream)
            }
            outStream.flush()
            outStream.close()
            // The bitmap is recycled once written, since this method holds the only reference to
            // it.
            bitmap.recycle()
            return true
        } catch (ex: Exception) {
            ex.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(ex)
        }
        return null
    }
    /**
     * Writes a texture atlas in libGDX's text format. It has one page named textureFileName, 1x1
     * in size, and a single region "0" at 0,0 covering that pixel, which matches the 1x1 image
     * that saveBlankBitmap writes.
     */
    fun writeAtlas(context: Context, subDirectoryName: String, textureFileName: String,atlasFileName: String) : Boolean?{
        val atlasText = "$textureFileName\n" +
                "size: 1, 1\n" +
                "format: RGBA8888\n" +
                "filter: Linear,Linear\n" +
                "repeat: none\n0\n" +
                "  rotate: false\n" +
                "  xy: 0, 0\n" +
                "  size: 1, 1\n" +
                "  orig: 1, 1\n" +
                "  offset: 0, 0\n" +
                "  index: -1"
        try {
            val mediaStorageDir: String
            if (subDirectoryName == "") {
                mediaStorageDir = context.filesDir.absolutePath
            } else {
                mediaStorageDir = context.filesDir.absolutePath + File.separator + subDirectoryName
            }
            val dirFile = File(mediaStorageDir)
            if (!dirFile.exists()) {
                dirFile.mkdirs()
            }
            val atlasFile = File(mediaStorageDir, atlasFileName)
            // FileWriter without the append flag truncates the file, so an existing atlas is
            // replaced; append only adds text to the new, empty writer.
            val fileWriter = FileWriter(atlasFile)
            fileWriter.append(atlasText)
            fileWriter.flush()
            fileWriter.close()
            return true
        } catch (ex: Exception) {
            ex.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(ex)
        }
        return null
    }




    /**
     * Writes a new 1x1 ARGB_8888 bitmap as PNG or JPEG, using the same directory rule and return
     * values as saveBitmap.
     */
    fun saveBlankBitmap(context: Context, subDirectoryName: String, fileName: String, asJpeg: Boolean) : Boolean?{
        try {
            val bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
            var mediaStorageDir: String
            if (subDirectoryName == "") {
                mediaStorageDir = context.filesDir.absolutePath
            } else {
                mediaStorageDir = context.filesDir.absolutePath + File.separator + subDirectoryName
            }
            val dirFile = File(mediaStorageDir)
            if (!dirFile.exists()) {
                dirFile.mkdirs()
            }
            val outStream = FileOutputStream(File(mediaStorageDir, fileName))
            if (asJpeg) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream)
            } else {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream)
            }
            outStream.flush()
            outStream.close()
            bitmap.recycle()
            return true
        } catch (ex: Exception) {
            ex.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(ex)

        }
        return null
    }

    /**
     * Writes content as the whole file, replacing any earlier text, in the platform default
     * charset.
     */
    @Synchronized
    fun writeText(context: Context, content: String, subDirectoryName: String, fileName: String): Boolean ?{
        try {
            val mediaStorageDir: String
            if (subDirectoryName == "") {
                mediaStorageDir = context.filesDir.absolutePath
            } else {
                mediaStorageDir = context.filesDir.absolutePath + File.separator + subDirectoryName
            }
            val dirFile = File(mediaStorageDir)
            if (!dirFile.exists()) {
                dirFile.mkdirs()
            }
            val file = File(mediaStorageDir, fileName)
            val fileWriter = FileWriter(file)
            fileWriter.append(content)
            fileWriter.flush()
            fileWriter.close()
            return true
        } catch (ex: Exception) {
            ex.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(ex)
        }
        return null
    }

}
