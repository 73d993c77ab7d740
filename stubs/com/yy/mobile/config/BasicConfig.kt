// Stands in for the host's app configuration: the host sets its app context and root folder.
package com.yy.mobile.config

import android.content.Context
import java.io.File

class BasicConfig {
    lateinit var appContext: Context
    lateinit var rootDir: File

    companion object {
        private val instance = BasicConfig()

        @JvmStatic
        fun getInstance() = instance
    }
}
