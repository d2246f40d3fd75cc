/*
 * Extension functions that read a Size's integer or SizeF's float width and height through calls.
 */
package app.util.compat

import android.util.Size
import android.util.SizeF
import androidx.annotation.RequiresApi

@RequiresApi(21)
fun Size.sizeWidth(): Int = width
@RequiresApi(21)
fun Size.sizeHeight(): Int = height

@RequiresApi(21)
fun SizeF.sizeFWidth(): Float = width
@RequiresApi(21)
fun SizeF.sizeFHeight(): Float = height
