// Stands in for the host's small utilities: emptiness checks, an error consumer that logs, and files
// (delete, and unzip with java.util.zip of the entries whose names start with the given prefix).
package com.yy.mobile.util

import com.yy.mobile.util.log.MLog
import io.reactivex.functions.Consumer
import java.io.File
import java.io.IOException
import java.util.zip.ZipFile

object FP {
    @JvmStatic
    fun empty(array: Array<*>?) = array == null || array.isEmpty()

    @JvmStatic
    fun empty(text: CharSequence?) = text == null || text.isEmpty()
}

object StringUtils {
    @JvmStatic
    fun isEmpty(text: String?) = text == null || text.isEmpty()
}

object RxUtils {
    @JvmStatic
    fun errorConsumer(tag: String) = Consumer<Throwable> { MLog.error(tag, it) }
}

object FileUtil {
    @JvmStatic
    fun delete(file: File) = file.deleteRecursively()

    @JvmStatic
    fun delete(path: String) = delete(File(path))

    @JvmStatic
    @Throws(IOException::class)
    fun unzip(zip: File, destDir: String, prefix: String) {
        val dest = File(destDir)
        ZipFile(zip).use { zipFile ->
            for (entry in zipFile.entries()) {
                if (!entry.name.startsWith(prefix)) continue
                val out = File(dest, entry.name)
                if (entry.isDirectory) {
                    out.mkdirs()
                } else {
                    out.parentFile?.mkdirs()
                    zipFile.getInputStream(entry).use { input -> out.outputStream().use { input.copyTo(it) } }
                }
            }
        }
    }
}
