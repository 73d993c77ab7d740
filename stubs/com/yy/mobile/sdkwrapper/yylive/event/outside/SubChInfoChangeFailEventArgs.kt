// Stands in for the media SDK's event: a sub-channel property change came back with resCode.
package com.yy.mobile.sdkwrapper.yylive.event.outside

class SubChInfoChangeFailEventArgs(val resCode: Int, val updateUid: Long)
