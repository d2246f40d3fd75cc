/*
 * Kotlin extension shortcuts that turn shorts, floats, strings and doubles into android.util.Half
 * on API 26 and later.
 */
package app.util.compat

import android.os.Build
import android.util.Half
import androidx.annotation.RequiresApi

@RequiresApi(Build.VERSION_CODES.O)
fun Short.toHalf(): Half = Half.valueOf(this)

@RequiresApi(Build.VERSION_CODES.O)
fun Float.toHalf(): Half = Half.valueOf(this)


@RequiresApi(Build.VERSION_CODES.O)
fun String.toHalf(): Half = Half.valueOf(this)


/**
 * Half.valueOf takes no Double, so the value is narrowed to Float first; Doubles beyond Float
 * range become infinity there.
 */
@RequiresApi(Build.VERSION_CODES.O)
fun Double.toHalf(): Half = Half.valueOf(this.toFloat())
