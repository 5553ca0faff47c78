package geom

import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.sqrt

/** A vector on the ground plane: x and y stand for world x and z. */
open class Vector2(var x: Float, var y: Float) {
    constructor(v: Float) : this(v, v)

    fun plus(v: Vector2) = Vector2(x + v.x, y + v.y)
    fun minus(v: Vector2) = Vector2(x - v.x, y - v.y)
    fun times(f: Float) = Vector2(x * f, y * f)
    fun div(f: Float) = Vector2(x / f, y / f)
    open fun scaled(f: Float) = times(f)
    fun dot(v: Vector2) = x * v.x + y * v.y
    fun length() = sqrt(dot(this))
    fun normalized() = div(length())

    /** A plain copy; normalized() gives length 1. */
    fun unit() = Vector2(x, y)

    /** The angle from the x axis, 0..pi/2. */
    fun angle() = atan2(abs(y), abs(x))

    fun setTo(v: Vector2): Vector2 {
        x = v.x
        y = v.y
        return this
    }
}
