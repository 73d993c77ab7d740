/*
 * Runs the anchor's start-live sequence and reports its progress through publishState. startLive
 * posts Pending, runs the core pre-check, starts the live through IAnchorLiveCore and waits for
 * the first preview stream. It then begins the video link with that stream. Any failure sets Idle
 * and completion sets Publishing.
 */
package com.teldafen.mobile.yyanchor.component.viewmodule

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProviders
import android.support.v4.app.FragmentActivity

import com.yy.mobile.pluginstartlive.component.PublishState
import com.yy.mobile.pluginstartlive.component.api.StartLiveCheckCore
import com.yy.mobile.pluginstartlive.startlivecore.IAnchorLiveCore
import com.yy.mobile.pluginstartlive.startlivecore.getCore
import com.yy.mobile.pluginstartlive.viewmodel.PreviewRepoUtil
import com.yy.mobile.pluginstartlive.viewmodel.PreviewViewModel
import com.yymobile.core.ICoreManagerBase

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers

open class YYAnchorStartLiveViewModule : ViewModel() {

    companion object {
        private const val TAG = "YYAnchorStartLiveViewModule"
    }

    /**
     * Created on first access. Values are posted, so updates may come from any thread.
     */
    val publishState: MutableLiveData<PublishState> by lazy { MutableLiveData<PublishState>() }

    open fun startLive(activity: FragmentActivity): Completable {
        // Posted as soon as startLive is called, even if the returned Completable is never
        // subscribed.
        publishState.postValue(PublishState.Pending)
        return checkBeforeStartLive()
            .flatMapCompletable {
                activity.startLive()
            }
            .andThen(
                ViewModelProviders.of(activity,PreviewRepoUtil.repo)[PreviewViewModel::class.java].previewData
                    .observeOn(AndroidSchedulers.mainThread())
                    .map<BaseStreamInfo> {
                        // Only the first preview item is used. If it is not an EandStreamInfo the
                        // chain fails, and an empty stream fails with firstOrError's
                        // NoSuchElementException.
                        return@map if (it is EandStreamInfo) {
                            it
                        } else {
                            throw IllegalStateException("can not find start video")
                        }
                    }.firstOrError()
            ).flatMapCompletable {
                if (it == null) {
                    Completable.error(IllegalStateException("can not find start video"))
                } else {
                    beginVideoLink(it)
                }
            }
            .doOnError {
                // Exceptions thrown inside the operators above, including a missing core, end up
                // here and reset the state to Idle.
                publishState.postValue(PublishState.Idle)
            }
            .doOnComplete {
                publishState.postValue(PublishState.Publishing)
            }
    }

    private fun checkBeforeStartLive(): Single<Boolean> {
        // If the check core is missing, the check yields false instead of failing.
        return ICoreManagerBase.getCore(StartLiveCheckCore::class.java)?.preCheck() ?: Single.just(false)
    }

    private fun beginVideoLink(info: BaseStreamInfo): Completable {
        // Throws NullPointerException when no anchor core exists. Inside flatMapCompletable,
        // RxJava turns that into an error of the chain.
        return getCore(IAnchorLiveCore::class.java)!!.beginVideoLink(info)
    }
}

/**
 * Starts the live for this activity through the anchor core and throws NullPointerException if no
 * core exists.
 */
fun FragmentActivity.startLive(): Completable {
    return getCore(IAnchorLiveCore::class.java)!!.startLive(this)
}
