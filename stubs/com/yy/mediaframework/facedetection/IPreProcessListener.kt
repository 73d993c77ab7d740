// Stands in for the media framework's listener of the renderer's effect states.
package com.yy.mediaframework.facedetection

interface IPreProcessListener {
    fun onPreProcessStatus(status: Int)

    fun animationCallbackBlock(name: String, type: Int, cycle: Int)
}
