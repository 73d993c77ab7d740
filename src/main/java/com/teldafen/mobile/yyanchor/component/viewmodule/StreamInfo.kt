/*
 * Preview stream types: startLive accepts an EandStreamInfo but fails on a plain BaseStreamInfo.
 */
package com.teldafen.mobile.yyanchor.component.viewmodule

open class BaseStreamInfo

class EandStreamInfo : BaseStreamInfo()
