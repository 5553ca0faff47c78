/*
 * A step that asks the window's prompt for a result, logs it, then deactivates itself.
 */
package ui.tutorial

import core.Logger as Log

class DummyStep : TutorialStep() {
    override fun prepare() {
    }

    override fun start() {
        controller.win.getPrompt().request { result ->
            Log.log("dummy result: " + result)
            deactivate()
        }
    }
}
