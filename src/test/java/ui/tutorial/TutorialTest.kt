/*
 * Checks the guided tutorial shown on first launch: its pages, its buttons and mode switches,
 * stepping back through it, and showing it again on request. Tests read labels by control name
 * through AppRunner and press buttons through AppRunner.call. They then check the window mode and
 * what is left under the controls root. The last test checks LayeredContainer on its own.
 */
package ui.tutorial

import android.content.Intent
import app.AppRunner
import app.MainActivity
import controls.Button
import controls.IPressable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import rs.lib.mp.pixi.DisplayObject
import window.AppWindow

@RunWith(RobolectricTestRunner::class)
class TutorialTest {
    private fun launch(): MainActivity = AppRunner.start(Intent(Intent.ACTION_MAIN)).get()

    private fun controls(activity: MainActivity) = activity.mainFragment.getMainController().window.getScreen().getLayout().getControlsRoot()

    /**
     * Gives null when no control has that name; a found control that is not a Button fails the
     * cast.
     */
    private fun label(activity: MainActivity, name: String) = (AppRunner.find(AppRunner.root(activity), name) as Button?)?.getLabel()?.getText()

    private fun press(activity: MainActivity) {
        AppRunner.call(activity, "press")
    }

    @Test
    fun firstLaunchShowsTheTutorialThatRunsToItsEnd() {
        val activity = launch()
        val window = activity.mainFragment.getMainController().window
        assertEquals(AppWindow.Mode.TUTORIAL, window.mode)
        assertEquals("Welcome! This is your landscape.", label(activity, "message-label"))
        assertEquals("Next", label(activity, "action-button"))
        press(activity)
        assertEquals("Finish", label(activity, "action-button"))
        AppRunner.call(activity, "answer")
        assertTrue(ShadowLog.getLogs().any { it.msg == "dummy result: yes" })
        // Ending the tutorial empties the controls root, returns to regular mode and restores a
        // plain arrangement.Layout.
        assertTrue(controls(activity).children.isEmpty())
        assertEquals(AppWindow.Mode.REGULAR, window.mode)
        assertEquals(arrangement.Layout::class.java, controls(activity).layout.javaClass)
        assertNull(label(activity, "action-button"))

        val again = launch()
        // The second launch in the same test starts in regular mode, so the finished tutorial is
        // not shown again.
        assertEquals(AppWindow.Mode.REGULAR, again.mainFragment.getMainController().window.mode)
        again.mainFragment.testController.showGuide()
        AppRunner.settle()
        assertEquals(AppWindow.Mode.TUTORIAL, again.mainFragment.getMainController().window.mode)
        again.mainFragment.testController.showGuide()
        AppRunner.settle()
        // Asking twice for the guide leaves two children under the controls root.
        assertEquals(2, controls(again).children.size)
    }

    @Test
    fun goBackStepsBackThenEnds() {
        val activity = launch()
        val tutorial = activity.mainFragment.getMainController().getGuideController().tutorial!!
        press(activity)
        assertEquals("Finish", label(activity, "action-button"))
        assertTrue(tutorial.goBack())
        AppRunner.settle()
        assertEquals("Next", label(activity, "action-button"))
        assertEquals("Welcome! This is your landscape.", tutorial.currentPageTitle)
        // Going back from the first page ends the tutorial; once it has ended, goBack returns
        // false.
        assertTrue(tutorial.goBack())
        AppRunner.settle()
        assertFalse(tutorial.isRunning)
        assertFalse(tutorial.goBack())
        assertTrue(controls(activity).children.isEmpty())
    }

    @Test
    fun layeredContainerSizesBothLayersAndPressesThePressableOne() {
        var pressed: Boolean? = null
        val front = object : DisplayObject(), IPressable {
            override fun setPressed(value: Boolean) {
                pressed = value
            }
        }
        val back = DisplayObject()
        val container = ui.layers.LayeredContainer(front, back)
        container.setSize(120f, 40f)
        // The back layer is added first, so the front one sits above it.
        assertEquals(listOf(back, front), container.children)
        assertEquals(listOf(120f, 40f, 120f, 40f), listOf(front.width, front.height, back.width, back.height))
        container.setPressed(true)
        // Pressing the container is passed on to the layer that implements IPressable.
        assertEquals(true, pressed)
    }
}
