/*
 * Shared two-float callback that ignores both values and does nothing.
 */
package app.animation

object NoOpFloatPairAction : (Float, Float) -> Unit {
    override fun invoke(a: Float, b: Float) {}
}
