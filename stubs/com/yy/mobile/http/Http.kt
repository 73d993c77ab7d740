// Stands in for the host's HTTP stack: submitDownloadRequest downloads for real with java.net.URL (so
// file and loopback URLs work) on a background thread, and calls back there.
package com.yy.mobile.http

import java.io.File
import java.net.URL
import kotlin.concurrent.thread

class ProgressInfo(val progress: Long, val total: Long)

class RequestError(cause: Throwable) : Exception(cause)

interface ProgressListener {
    fun onProgress(progressInfo: ProgressInfo)
}

interface ResponseListener<T> {
    fun onResponse(response: T)
}

interface ResponseErrorListener {
    fun onErrorResponse(error: RequestError)
}

class RequestManager {
    fun submitDownloadRequest(url: String, filePath: String, listener: ResponseListener<String>,
                              errorListener: ResponseErrorListener, progressListener: ProgressListener,
                              @Suppress("UNUSED_PARAMETER") useContinue: Boolean,
                              @Suppress("UNUSED_PARAMETER") useCache: Boolean) {
        thread {
            val file = File(filePath)
            val result = runCatching { URL(url).openStream().use { input -> file.outputStream().use { input.copyTo(it) } } }
            result.onSuccess {
                progressListener.onProgress(ProgressInfo(file.length(), file.length()))
                listener.onResponse(filePath)
            }.onFailure { errorListener.onErrorResponse(RequestError(it)) }
        }
    }

    companion object {
        private val instance = RequestManager()

        @JvmStatic
        fun instance() = instance
    }
}
