// Stands in for the host's dialog helper: a real AlertDialog with the content and one OK button.
package com.yy.mobile.ui.utils.dialog

import android.app.Activity
import android.app.AlertDialog

class DialogLinkManager(private val activity: Activity) {
    fun showContentOkDialog(content: String, okText: String, cancelable: Boolean, canceledOnTouchOutside: Boolean, onOk: () -> Unit) {
        AlertDialog.Builder(activity)
            .setMessage(content)
            .setCancelable(cancelable)
            .setPositiveButton(okText) { _, _ -> onOk() }
            .show()
            .setCanceledOnTouchOutside(canceledOnTouchOutside)
    }
}
