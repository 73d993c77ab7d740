// Stands in for the host's multi-login check against its sign-in: a uid that LoginUtil has signed in on
// another device fails with MultiLoginException, any other gives true.
package com.yy.mobile.bizmodel.login.multi

import com.yy.mobile.bizmodel.login.LoginUtil
import io.reactivex.Single

open class MultiLoginChecker {
    fun checkMultiLogin(uid: Long): Single<Boolean> = Single.fromCallable {
        if (uid in LoginUtil.signedInElsewhere) throw MultiLoginException(uid)
        true
    }

    class MultiLoginException(uid: Long) : Exception("uid $uid is signed in on another device")
}

open class AnchorMultiLoginChecker : MultiLoginChecker()
