/*
 * Runs units of work that report their finish through a callback and a signal. start refuses a
 * task that is already running, sets the flag and calls doStart; done clears the flag and notifies
 * the callback before the signal. ThreadTask runs doRun on its thread, stores a thrown Exception
 * in error and then posts done to the main thread, so a failed task still finishes.
 */
package rs.lib.mp.task

import core.AppContext
import core.Logger
import rs.lib.mp.event.Signal
import thread.ThreadController

class TaskEvent(val task: Task)

/** A unit of work; its finish is reported on the main thread. */
abstract class Task {
    interface Callback {
        fun onFinish(event: TaskEvent)
    }

    val onFinishSignal = Signal<TaskEvent>()
    var onFinishCallback: Callback? = null
    var isRunning = false
        private set
    var error: Throwable? = null

    fun start() {
        // A second start before done throws IllegalStateException.
        check(!isRunning) { "Task is running already" }
        isRunning = true
        doStart()
    }

    protected abstract fun doStart()

    protected fun done() {
        isRunning = false
        val event = TaskEvent(this)
        onFinishCallback?.onFinish(event)
        onFinishSignal.dispatch(event)
    }
}

/** Runs [doRun] on the given thread, then finishes on the main thread. */
abstract class ThreadTask(private val threadController: ThreadController) : Task() {
    protected abstract fun doRun()

    override fun doStart() {
        threadController.post {
            try {
                doRun()
            } catch (e: Exception) {
                error = e
                Logger.error(e)
            }
            AppContext.getMainThread().post { done() }
        }
    }
}

typealias WorkerTask = ThreadTask
