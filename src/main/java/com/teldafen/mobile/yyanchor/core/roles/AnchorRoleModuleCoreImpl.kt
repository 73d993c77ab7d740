/*
 * Implements the anchor's role callbacks. The unicast and feedback hooks do nothing.
 * onChannelRolesChange shows a toast when role.admin is the logged-in uid, then posts a
 * congratulation to the public chat for qualifying promotions. If the nickname is missing from
 * both the AdminInfo and the user cache, it subscribes to user-info events and then requests the
 * info, and one matching reply produces the notice.
 */
package com.teldafen.mobile.yyanchor.core.roles

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context

import com.yy.android.sniper.annotation.sneak.DartsRegister
import com.yy.mobile.RxBus
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.liveapi.chatemotion.uicore.IChatEmotionCore
import com.yy.mobile.plugin.main.events.IUserClient_onRequestDetailUserInfo_EventArgs
import com.yy.mobile.sdkwrapper.flowmanagement.base.util.ActivityCheckUtils
import com.yy.mobile.ui.utils.SingleToastUtil
import com.yy.mobile.util.log.MLog
import com.yymobile.core.ICoreManagerBase
import com.yymobile.core.channel.AdminInfo
import com.yymobile.core.role.RoleModuleCore
import com.yymobile.core.user.IUserCore

import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

@DartsRegister(dependent = RoleModuleCore::class)
class AnchorRoleModuleCoreImpl : RoleModuleCore {
    /**
     * Shared by all calls: set true when a lookup starts, and the filter's compareAndSet clears it
     * so only the first matching reply gets through.
     */
    private val requestUserInfoForAdmin = AtomicBoolean(false)

    override fun onCommonAuthUnicast(context: Context) {
        //do nothing
    }

    override fun onChannelRolesChangeFeedback(context: Context, name: String) {
        //do nothing
    }

    @SuppressLint("CheckResult")
    override fun onChannelRolesChange(context: Context, uid: Long, role: AdminInfo, isUp: Boolean) {
        if (role.admin == LoginUtil.getUid()) {
            // A role of 200 or more picks the first text and anything lower the second. This runs
            // before the activity check, so the toast appears even when the context is no longer
            // valid.
            SingleToastUtil.showToast(if (role.role >= 200) "TA已被设为管理员" else "TA已被撤销管理员")
        }
        // The context must be an Activity, because the cast is unchecked.
        if (!ActivityCheckUtils.checkActivityValid(context as Activity)) {
            return
        }
        // Only a promotion of a positive uid with a role of at least 150 goes on. For example, a
        // role of 100 or an isUp of false returns here.
        if (uid <= 0 || !isUp || role.role < 150) {
            return
        }
        var nickName = role.userName
        if (nickName == null || nickName.isBlank()) {
            nickName = ICoreManagerBase.getUserCore().getCacheUserInfoByUid(uid)?.nickName
        }
        if (nickName == null || nickName.isBlank()) {
            requestUserInfoForAdmin.set(true)
            // Subscribing before the request on the requestBasicUserInfo line means a fast reply
            // cannot be missed. The first event for this uid is handled on the main thread. If
            // none arrives within 10 seconds, the timeout error is logged and no notice is sent.
            RxBus.getDefault().register(IUserClient_onRequestDetailUserInfo_EventArgs::class.java)
                    .observeOn(AndroidSchedulers.mainThread())
                    .filter { args ->
                        args.userId == uid && requestUserInfoForAdmin.compareAndSet(true, false)
                    }
                    .firstOrError()
                    .timeout(10, TimeUnit.SECONDS)
                    .subscribe({ args ->
                        ICoreManagerBase.getCore(IChatEmotionCore::class.java).sendNoticeToFair("恭喜 ${args.info.nickName} 成为频道管理")
                    }, { t -> MLog.error("RoleModuleCore", t) })
            ICoreManagerBase.getCore(IUserCore::class.java).requestBasicUserInfo(listOf(uid), false)
        } else {
            ICoreManagerBase.getCore(IChatEmotionCore::class.java).sendNoticeToFair("恭喜 $nickName 成为频道管理")
        }
    }
}
