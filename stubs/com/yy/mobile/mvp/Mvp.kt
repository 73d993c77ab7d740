// Stands in for the host's MVP types.
package com.yy.mobile.mvp

interface MvpView

interface MvpPresenter<V : MvpView>
