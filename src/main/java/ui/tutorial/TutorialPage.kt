/*
 * Base for titled tutorial steps that work against the window's screen layout. prepare posts
 * onEnter and start posts onLeave to the window thread. show and hide must be called on that
 * thread, and both end in onUpdate.
 */
package ui.tutorial

import rs.lib.mp.pixi.View
import screen.ScreenLayout
import yo.lib.mp.gl.landscape.core.Landscape
import yo.lib.mp.gl.landscape.core.LandscapeController

abstract class TutorialPage(val title: String): TutorialStep() {
    override fun prepare() {
        thread.post { enter() }
    }

    override fun start() {
        thread.post { leave() }
    }


    val thread
        get() = controller.win.getThread()


    private fun enter() {
        onEnter()
    }

    private fun leave() {
        onLeave()
    }

    open protected fun onEnter() {

    }

    fun show() {
        thread.assertThread()
        onUpdate()
    }

    open protected fun onUpdate() {

    }

    open protected fun onLeave() {
    }


    fun hide() {
        thread.assertThread()
        show()
    }

    val view: View
        get() {
            return rootLayout.view
        }

    protected val landscape: Landscape
        get() {
            return rootLayout.getLandscape()
        }

    protected val landscapeController: LandscapeController
        get() {
            return rootLayout.getLandscapeController()
        }

    /**
     * Read through the controller's window on each access, so view, landscape and
     * landscapeController follow the current screen layout.
     */
    val rootLayout: ScreenLayout
        get() = controller.win.getScreen().getLayout()
}
