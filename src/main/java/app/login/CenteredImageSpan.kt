/*
 * Draws its drawable centred vertically on the text line instead of sitting on the baseline.
 */
package app.login

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan

/**
 * 继承 ImageSpan，并且重写 draw 方法使它居中显示
 */
class CenteredImageSpan : ImageSpan {

    constructor(drawable: Drawable): super(drawable)

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float,
                      top: Int, y: Int, bottom: Int, paint: Paint
    ) {
        val drawable = drawable

        val fm = paint.fontMetricsInt
        // Midpoint of the ascent-to-descent band around baseline y, minus half the drawable's
        // height. Example: y 100, ascent -30, descent 10 gives 90; a 40 px drawable moves to 70
        // and spans 70 to 110.
        val transY = (y + fm.descent + y + fm.ascent) / 2f -
                drawable.bounds.bottom / 2
        // save and restore keep the translation from shifting later drawing on this canvas.
        canvas.save()
        canvas.translate(x, transY)
        drawable.draw(canvas)
        canvas.restore()
    }
}
