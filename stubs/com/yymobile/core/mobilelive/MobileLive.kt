// Stands in for the host's mobile-live helpers: the signed-in user is live on mobile while the anchor
// live core's live runs; filesMd5 is an MD5 (MessageDigest) over the files' names and contents.
package com.yymobile.core.mobilelive

import com.yy.mobile.pluginstartlive.startlivecore.IAnchorLiveCore
import com.yymobile.core.ICoreManagerBase
import java.io.File
import java.security.MessageDigest

class IMobileLiveCore {
    val isLoginUserMobileLive: Boolean
        get() = ICoreManagerBase.getCore(IAnchorLiveCore::class.java).living
}

object MobileLiveFileUtil {
    @JvmStatic
    fun filesMd5(files: Array<File>): String {
        val digest = MessageDigest.getInstance("MD5")
        fun add(file: File) {
            digest.update(file.name.toByteArray())
            if (file.isDirectory) file.listFiles()?.sortedBy { it.name }?.forEach(::add) else digest.update(file.readBytes())
        }
        files.sortedBy { it.name }.forEach(::add)
        return digest.digest().joinToString("") { "%02x".format(it) }
    }
}
