// Stands in for the host's UI helpers: dp to pixels, and a real Toast on the app context.
package com.yy.mobile.ui.utils

import android.content.Context
import android.widget.Toast
import com.yy.mobile.config.BasicConfig

object DimensUtils {
    @JvmStatic
    fun dip2pixel(context: Context, dip: Float) = (dip * context.resources.displayMetrics.density + 0.5f).toInt()
}

object SingleToastUtil {
    @JvmStatic
    fun showToast(text: String) {
        Toast.makeText(BasicConfig.getInstance().appContext, text, Toast.LENGTH_SHORT).show()
    }
}
