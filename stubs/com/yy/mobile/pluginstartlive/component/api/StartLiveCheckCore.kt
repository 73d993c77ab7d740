// Stands in for the host's start-live check, which the plug-in implements and the host calls.
package com.yy.mobile.pluginstartlive.component.api

import io.reactivex.Single

interface StartLiveCheckCore {
    fun preCheck(): Single<Boolean>

    fun onStartLiveFail(e: Throwable): Boolean
}
