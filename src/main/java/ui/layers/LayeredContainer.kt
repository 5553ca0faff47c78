/*
 * Stacks a back and a front display object in one container. Both are sized to the container on
 * layout, and the pressed state is forwarded to whichever of them is pressable.
 */
package ui.layers

import controls.IPressable
import rs.lib.mp.gl.display.DisplayContainer
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayUtil

open class LayeredContainer(
    private val front: DisplayObject,
    private val back: DisplayObject,
) : DisplayContainer(), IPressable {

    init {
        // Adding back before front puts front later in child order, above back.
        addChild(back)
        addChild(front)
    }

    override fun doLayout() {
        DisplayUtil.setSize(back, this.width, this.height)
        DisplayUtil.setSize(front, this.width, this.height)
    }

    override fun setPressed(value: Boolean) {
        (front as? IPressable)?.setPressed(value)
        (back as? IPressable)?.setPressed(value)
    }
}
