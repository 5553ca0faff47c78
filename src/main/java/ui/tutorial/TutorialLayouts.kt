package ui.tutorial

import arrangement.Layout
import rs.lib.mp.gl.display.DisplayContainer
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayUtil
import ui.layers.LayeredContainer

/** Stacks the children from the top, each as wide as the container and of equal height. */
class PageLayout : Layout() {
    override fun apply(container: DisplayContainer) {
        val children = container.children
        if (children.isEmpty()) return
        val h = container.height / children.size
        children.forEachIndexed { i, child ->
            child.x = 0f
            child.y = i * h
            DisplayUtil.setSize(child, container.width, h)
        }
    }
}

/** Places the children in one row, of equal width and full height. */
class TitleLayout : Layout() {
    override fun apply(container: DisplayContainer) {
        val children = container.children
        if (children.isEmpty()) return
        val w = container.width / children.size
        children.forEachIndexed { i, child ->
            child.x = i * w
            child.y = 0f
            DisplayUtil.setSize(child, w, container.height)
        }
    }
}

/** The tutorial's layered container: the action button's layer over a backdrop. */
class TutorialLayeredContainer private constructor(
    val front: DisplayContainer,
    val back: DisplayObject,
) : LayeredContainer(front, back) {
    constructor() : this(DisplayContainer().also { it.name = "front" }, DisplayObject().also { it.name = "backdrop" })
}

/** The tutorial's page of words: its title shows in the message label. */
class IntroPage : TutorialPage("Welcome! This is your landscape.") {
    override fun onEnter() {
        show()
    }

    override fun onUpdate() {
        controller.messageLabel.getLabel().setText(title)
    }
}
