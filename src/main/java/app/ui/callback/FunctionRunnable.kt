/*
 * Wraps a no-argument Kotlin lambda as a Runnable that runs it.
 */
package app.ui.callback

class FunctionRunnable(private val action: () -> Unit) : Runnable {
    override fun run() {
        action()
    }
}
