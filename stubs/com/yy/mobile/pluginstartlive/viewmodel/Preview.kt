// Stands in for the host's preview: previewData gives what the host's preview has published.
package com.yy.mobile.pluginstartlive.viewmodel

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import io.reactivex.subjects.BehaviorSubject

class PreviewViewModel : ViewModel() {
    val previewData: BehaviorSubject<Any> = BehaviorSubject.create()
}

object PreviewRepoUtil {
    val repo: ViewModelProvider.Factory = ViewModelProvider.NewInstanceFactory()
}
