package easing

/** Easing: smooth is the smoothstep of t clamped to 0..1. */
object Interpolator {
    fun smooth(t: Float): Float {
        val x = t.coerceIn(0f, 1f)
        return x * x * (3f - 2f * x)
    }

    fun lerp(a: Float, b: Float, t: Float) = a + (b - a) * t

    fun evaluate(t: Float) = smooth(t)
}
