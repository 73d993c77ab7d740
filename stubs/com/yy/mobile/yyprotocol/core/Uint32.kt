// Stands in for the protocol's unsigned 32-bit value.
package com.yy.mobile.yyprotocol.core

data class Uint32(private val value: Int) {
    fun toInt() = value
}
