package controls

import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal
import rs.lib.mp.gl.display.DisplayContainer
import rs.lib.mp.pixi.DisplayObject

/** A line of text on the screen. */
class Label : DisplayObject() {
    private var text = ""

    fun getText(): String = text

    fun setText(value: String) {
        text = value
    }
}

/** A button with a label; pressing and releasing it dispatches [onAction]. */
class Button : DisplayContainer(), IPressable {
    val onAction = Signal<Event>()
    private lateinit var label: Label
    private var pressed = false

    fun setup() {
        label = Label()
        addChild(label)
    }

    fun getLabel(): Label = label

    /** Sizes the label to the button. */
    fun invalidate() {
        label.setSize(width, height)
    }

    override fun setPressed(value: Boolean) {
        val released = pressed && !value
        pressed = value
        if (released) onAction.dispatch(Event("action"))
    }
}
