// Stands in for the host router's postcard: a route given by uri, an extras entry or a path.
package com.yy.mobile.android.arouter.facade

import android.net.Uri
import android.os.Bundle

class Postcard(val uri: Uri? = null, val extras: Bundle? = null, private val path: String? = null) {
    fun getPath(): String? = path
}
