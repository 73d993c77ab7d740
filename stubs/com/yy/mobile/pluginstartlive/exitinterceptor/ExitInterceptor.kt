// Stands in for the host's exit interceptor: the host's exit asks each; true stops the exit.
package com.yy.mobile.pluginstartlive.exitinterceptor

interface ExitInterceptor {
    fun intercept(): Boolean
}
