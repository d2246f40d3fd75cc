/*
 * Each key maps to a file named by its hashCode, so put and getAsString for one key use the same
 * path.
 */
package app.login

import android.content.Context
import java.io.File

/** Small string cache kept as one file per key in the app's cache folder. */
class ACache private constructor(private val dir: File) {

    fun put(key: String, value: String) {
        dir.mkdirs()
        File(dir, key.hashCode().toString()).writeText(value)
    }

    /** The cached text, or null when nothing is cached under the key. */
    fun getAsString(key: String): String? =
        File(dir, key.hashCode().toString()).takeIf { it.exists() }?.readText()

    companion object {
        // context must not be null, and all instances share the one folder.
        fun get(context: Context?): ACache = ACache(File(context!!.cacheDir, "ACache"))
    }
}
