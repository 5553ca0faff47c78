/*
 * A Vector2 with a z; scaled() keeps z, but times() drops it.
 */
package geom

class Vector3(x: Float, y: Float, var z: Float) : Vector2(x, y) {
    constructor(v: Float) : this(v, v, v)

    override fun scaled(f: Float) = Vector3(x * f, y * f, z * f)
}
