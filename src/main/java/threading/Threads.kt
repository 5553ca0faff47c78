/*
 * Checks that the caller runs on the app's main or worker thread, and throws otherwise.
 */
package threading

import core.AppContext

object Threads {
    fun assertMainThread() = AppContext.getMainThread().assertThread()

    fun assertWorkerThread() = AppContext.getWorkerThread().assertThread()
}
