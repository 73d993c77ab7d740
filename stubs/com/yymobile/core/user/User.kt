// Stands in for the host's user core: the client's cache and the users the host's servers know (both set
// by the host). A basic-info request gives a new context; later, on the main thread, it posts on RxBus the
// basic-info reply with that context and a detail reply a user, for the known users asked for.
package com.yymobile.core.user

import com.yy.mobile.RxBus
import com.yy.mobile.plugin.main.events.IUserClient_onRequestBasicUserInfo_EventArgs
import com.yy.mobile.plugin.main.events.IUserClient_onRequestDetailUserInfo_EventArgs
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.ConcurrentHashMap

class UserInfo(val userId: Long, val nickName: String)

class IUserCore {
    val cache = ConcurrentHashMap<Long, UserInfo>()
    val knownUsers = ConcurrentHashMap<Long, UserInfo>()

    fun getCacheUserInfoByUid(uid: Long): UserInfo? = cache[uid]

    fun requestBasicUserInfo(uids: List<Long>, @Suppress("UNUSED_PARAMETER") refresh: Boolean): Any {
        val context = Any()
        val users = uids.mapNotNull { knownUsers[it] }
        AndroidSchedulers.mainThread().scheduleDirect {
            RxBus.getDefault().post(IUserClient_onRequestBasicUserInfo_EventArgs(context, users))
            users.forEach { RxBus.getDefault().post(IUserClient_onRequestDetailUserInfo_EventArgs(it.userId, it)) }
        }
        return context
    }
}
