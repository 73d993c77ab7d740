// Stands in for the host's screen component: a support Fragment with no abstract member.
package com.yy.mobile.ui.basicchanneltemplate.component

import android.support.v4.app.Fragment
import com.yy.mobile.mvp.MvpPresenter
import com.yy.mobile.mvp.MvpView

open class Component<P : MvpPresenter<V>, V : MvpView> : Fragment()
