package com.galbetro.navigator

import android.content.Context
import android.os.Environment
import java.io.File
import java.io.IOException
import org.apache.commons.io.FileUtils
import org.apache.commons.io.FilenameUtils

/**
 * The app's map folder on external storage: the maps (.map), the overlay images with their world
 * files (.wld), the marker files (.csv) and the user data that NavigatorState reads and writes.
 */
object NavigatorFileUtils {
    private const val MAP_DIR = "Navigator"
    private const val BASE_MAP = "base.map"
    private const val DEFAULT_MAP_KEY = "defaultMap"
    private val OVERLAY_EXTENSIONS = setOf("png", "jpg", "jpeg", "gif", "bmp")

    private lateinit var context: Context

    val mapDir: File get() = File(Environment.getExternalStorageDirectory(), MAP_DIR)

    private val preferences
        get() = context.getSharedPreferences(context.getString(R.string.preferences_name), Context.MODE_PRIVATE)

    /**
     * Makes the map folder when it is missing, and puts the base map from the assets into it when
     * it holds no map, so there is always a map to show.
     */
    @Throws(IOException::class)
    fun ensureMapDir(context: Context) {
        this.context = context.applicationContext
        if (!mapDir.isDirectory && !mapDir.mkdirs()) {
            throw IOException("Cannot create the map folder $mapDir")
        }
        if (getFilesWithExtension(".map").isEmpty()) {
            context.assets.open(BASE_MAP).use { FileUtils.copyInputStreamToFile(it, File(mapDir, BASE_MAP)) }
        }
    }

    fun getFilesWithExtension(extension: String): List<File> =
        (mapDir.listFiles() ?: emptyArray())
            .filter { it.isFile && it.name.endsWith(extension, ignoreCase = true) }
            .sortedBy { it.name }

    /** The images that have a world file beside them, e.g. chart.png with chart.wld. */
    fun getOverlayFiles(): List<File> =
        (mapDir.listFiles() ?: emptyArray())
            .filter { it.isFile && FilenameUtils.getExtension(it.name).lowercase() in OVERLAY_EXTENSIONS }
            .filter { File(mapDir, FilenameUtils.getBaseName(it.name) + ".wld").isFile }
            .sortedBy { it.name }

    fun readFromMapDirCsv(csvable: CSVable, name: String) {
        val file = File(mapDir, name)
        if (file.isFile) {
            csvable.fromCsv(FileUtils.readFileToString(file, Charsets.UTF_8))
        }
    }

    fun writeToMapDirCsv(csvable: CSVable, name: String) {
        if (!mapDir.isDirectory) return
        val csv = csvable.toCsv() ?: return
        FileUtils.writeStringToFile(File(mapDir, name), csv, Charsets.UTF_8)
    }

    fun setDefaultMap(file: File) {
        preferences.edit().putString(DEFAULT_MAP_KEY, file.absolutePath).apply()
    }

    /** The remembered map while it is still there, else the first map of the folder. */
    fun getDefaultMap(): File {
        val remembered = preferences.getString(DEFAULT_MAP_KEY, null)?.let { File(it) }
        return remembered?.takeIf { it.isFile } ?: getFilesWithExtension(".map").first()
    }
}
