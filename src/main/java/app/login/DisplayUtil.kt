/*
 * Converts dp to pixels with the context's display metrics and reads the default display's width
 * or height through WindowManager. Both dpToPx overloads cut off the fraction instead of rounding.
 */
package app.login

import android.content.Context
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.WindowManager

object DisplayUtil {
    fun dpToPx(context: Context, size: Int): Int {
        val value = size.toFloat()
        // Example: 15 dp at density 2.75 gives 41.25, returned as 41.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.resources.displayMetrics)
            .toInt()
    }

    fun dpToPx(context: Context, dp: Float): Int {
        val value = dp
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.resources.displayMetrics)
            .toInt()
    }

    fun getScreenWidth(context: Context):Int{
        return getScreenPixels(context,true)
    }

    fun getScreenHeight(context: Context):Int{
        return getScreenPixels(context,false)
    }

    /**
     * isWidth picks widthPixels; false picks heightPixels.
     */
    private fun getScreenPixels(context: Context,isWidth:Boolean):Int{
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        if (isWidth){
            return displayMetrics.widthPixels
        }
        return displayMetrics.heightPixels
    }
}
