/*
 * Sizes a display object by passing width and height to its own setSize.
 */
package rs.lib.mp.pixi

object DisplayUtil {
    fun setSize(obj: DisplayObject, width: Float, height: Float) {
        obj.setSize(width, height)
    }
}
