/*
 * Null values log as the text "null", since Kotlin's toString accepts null.
 */
package com.sc.clgg.tool

import app.util.Logger

/** Debug log of a value. */
object DebugLog {
    @JvmStatic
    fun log(value: Any?) = Logger.debug(value.toString())
}
