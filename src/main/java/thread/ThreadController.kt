package thread

import android.os.Handler
import android.os.Looper

/** One thread of the app (main, worker or window): runs posted blocks in order on its looper. */
class ThreadController(private val handler: Handler) {
    val looper: Looper
        get() = handler.looper

    fun post(block: () -> Unit) {
        handler.post(block)
    }

    fun isThread(): Boolean = Looper.myLooper() == handler.looper

    fun assertThread() {
        check(isThread()) { "Wrong thread: " + Thread.currentThread().name + ", expected " + handler.looper.thread.name }
    }
}
