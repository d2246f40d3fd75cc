/*
 * Bridges android.util.Pair and Kotlin's Pair: destructuring operators for the Android type, plus
 * conversions in both directions that pass the same first and second values.
 */
package app.util.compat

import android.util.Pair

operator fun <F, S> Pair<F, S>.component1(): F {
    return first
}

operator fun <F, S> Pair<F, S>.component2(): S {
    return second
}

fun <F, S> Pair<F, S>.toKotlinPair(): kotlin.Pair<F, S> {
    return kotlin.Pair<F, S>(
        first,
        second
    )
}

fun <F, S> kotlin.Pair<F, S>.toAndroidPair(): Pair<F, S> {
    return Pair<F, S>(
        this.first,
        this.second
    )
}
