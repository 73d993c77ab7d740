// Stands in for the host's video filter manager: it passes each status the renderer reports to its listeners.
package com.yy.mobile.pluginstartlive.component.cover.preview.utils

import com.yy.mediaframework.facedetection.IPreProcessListener
import java.util.concurrent.CopyOnWriteArrayList

class VideoFilterManager private constructor() {
    private val listeners = CopyOnWriteArrayList<IPreProcessListener>()

    fun addListener(listener: IPreProcessListener) {
        listeners.add(listener)
    }

    /** Host side: the renderer reports an effect's status. */
    fun onPreProcessStatus(status: Int) = listeners.forEach { it.onPreProcessStatus(status) }

    companion object {
        private val instance = VideoFilterManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
