package core

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import java.util.UUID
import thread.ThreadController

/**
 * The app's shared context: the Android context, the main and worker threads, the instance id and
 * the clock. MainActivity sets it up before anything else runs.
 */
object AppContext {
    lateinit var context: Context
    private var mainThread: ThreadController? = null
    private var workerThread: ThreadController? = null
    private val instanceId = UUID.randomUUID().toString().substring(0, 8)

    /** The clock behind [now]; a host may replace it, e.g. with a fixed seed. */
    var clock: () -> Long = { System.currentTimeMillis() }

    fun setup(context: Context) {
        this.context = context.applicationContext
        if (mainThread == null) {
            mainThread = ThreadController(Handler(Looper.getMainLooper()))
        }
        if (workerThread == null) {
            val worker = HandlerThread("worker")
            worker.start()
            workerThread = ThreadController(Handler(worker.looper))
        }
    }

    fun getMainThread(): ThreadController = checkNotNull(mainThread) { "AppContext is not set up" }

    fun getWorkerThread(): ThreadController = checkNotNull(workerThread) { "AppContext is not set up" }

    /** The thread that background tasks of the app run on. */
    fun getThreadController(): ThreadController = getWorkerThread()

    fun getInstanceId(): String = instanceId

    fun now(): Long = clock()

    fun current(): AppContext = this
}
