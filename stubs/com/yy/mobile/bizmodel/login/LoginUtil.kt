// Stands in for the host's sign-in: the host sets the signed-in uid, and the uids that are signed in
// on another device (MultiLoginChecker reads them).
package com.yy.mobile.bizmodel.login

object LoginUtil {
    private var uid = 0L

    @JvmField
    val signedInElsewhere: MutableSet<Long> = HashSet()

    @JvmStatic
    fun getUid() = uid

    @JvmStatic
    fun setUid(value: Long) {
        uid = value
    }
}
