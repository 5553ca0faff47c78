// Stand-in for the landscape engine's GL renderer, which this app does not hold: only its surface size.
package rs.lib.mp.pixi

class Renderer(private var width: Float, private var height: Float) {
    fun getWidth(): Float = width

    fun getHeight(): Float = height
}
