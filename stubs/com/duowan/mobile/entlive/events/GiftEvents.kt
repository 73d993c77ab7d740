// Stands in for the gift plug-in's bus events.
package com.duowan.mobile.entlive.events

class IGiftClient_onGiftConfigGet_EventArgs

class IGiftClient_onPaidGiftSendBroadcast_EventArgs(val mGift: Gift?) {
    class Gift(val type: Int, val num: Int)
}
