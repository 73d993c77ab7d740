/*
 * Hooks a multi-login check into the start-live flow. preCheck runs the inherited checkMultiLogin
 * for the logged-in uid. When starting fails, onStartLiveFail claims only MultiLoginException by
 * showing an OK-only notice, returning true for handled and false so other handlers can take any
 * other error.
 */
package com.teldafen.mobile.yyanchor.core.loginchecker

import android.support.v4.app.FragmentActivity

import com.yy.android.sniper.annotation.sneak.DartsRegister
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.bizmodel.login.multi.AnchorMultiLoginChecker
import com.yy.mobile.bizmodel.login.multi.MultiLoginChecker.MultiLoginException
import com.yy.mobile.pluginstartlive.component.api.StartLiveCheckCore
import com.yy.mobile.ui.activity.GlobalActivityManager
import com.yy.mobile.ui.utils.dialog.DialogLinkManager

import io.reactivex.Single

@DartsRegister(dependent = StartLiveCheckCore::class)
class YYAnchorMultiLoginChecker : AnchorMultiLoginChecker(), StartLiveCheckCore {
    override fun preCheck(): Single<Boolean> {
        return checkMultiLogin(LoginUtil.getUid())
    }

    override fun onStartLiveFail(e: Throwable): Boolean {
        if (e is MultiLoginException) {
            // With no current FragmentActivity, or one that is finishing, the error still counts
            // as handled, only without a dialog.
            val activity = GlobalActivityManager.currentActivity as? FragmentActivity ?: return true
            if (activity.isFinishing) {
                return true
            }
            // The OK callback is empty, so closing the dialog is all that happens.
            DialogLinkManager(activity)
                    .showContentOkDialog("当前账号已在其他设备登录，无法继续开播或观看，如非本人操作请及时更改密码。", "知道了", true, true) {
                        //do nothing
                    }
            return true
        }
        return false
    }

}
