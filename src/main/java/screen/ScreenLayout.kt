/*
 * Holds the window's view and a named controls container that is added to it and given a Layout.
 * layout sizes that container to the renderer's width and height, then dispatches an afterLayout
 * event, so listeners run after the new size is set. getLandscape throws IllegalStateException
 * while the controller has no landscape open.
 */
package screen

import arrangement.Layout
import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal
import rs.lib.mp.gl.display.DisplayContainer
import rs.lib.mp.pixi.View
import yo.lib.mp.gl.landscape.core.Landscape
import yo.lib.mp.gl.landscape.core.LandscapeController

/** The window's screen: the landscape, and the controls at the bottom. */
class ScreenLayout(val view: View, private val landscapeController: LandscapeController) {
    private val controlsRoot = DisplayContainer().also { it.name = "controls" }
    private val onAfterLayout = Signal<Event>()

    init {
        controlsRoot.setLayout(Layout())
        view.addChild(controlsRoot)
    }

    fun getControlsRoot(): DisplayContainer = controlsRoot

    fun getOnAfterLayout(): Signal<Event> = onAfterLayout

    fun getLandscape(): Landscape = checkNotNull(landscapeController.landscape) { "No landscape is open" }

    fun getLandscapeController(): LandscapeController = landscapeController

    /** Places the controls in the view's size, then tells the listeners. */
    fun layout() {
        controlsRoot.setSize(view.context.renderer.getWidth(), view.context.renderer.getHeight())
        onAfterLayout.dispatch(Event("afterLayout"))
    }
}
