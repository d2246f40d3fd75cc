package com.sc.clgg.tool

import app.util.Logger

/** Debug log of a value. */
object Java8Helper {
    @JvmStatic
    fun log(value: Any?) = Logger.debug(value.toString())
}
