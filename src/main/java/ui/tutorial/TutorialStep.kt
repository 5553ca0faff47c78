package ui.tutorial

import rs.lib.mp.event.Signal

/** One step of the tutorial. A step that deactivates tells its change event, and the tutorial goes on. */
abstract class TutorialStep {
    lateinit var controller: TutorialController
    private val changeEvent = Signal<Any?>()
    private var active = false

    fun attach(controller: TutorialController) {
        this.controller = controller
    }

    abstract fun prepare()

    abstract fun start()

    fun activate() {
        active = true
        prepare()
        start()
    }

    fun deactivate() {
        if (!active) return
        active = false
        changeEvent.dispatch(null)
    }

    fun isActive(): Boolean = active

    fun getChangeEvent(): Signal<Any?> = changeEvent
}
