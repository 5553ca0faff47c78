package core

import android.util.Log

/** The app's log; lines go to Android's log under their tag. */
object Logger {
    private const val TAG = "app"

    fun info(tag: String, message: String) {
        Log.i(tag, message)
    }

    fun infoFormat(tag: String, format: String, vararg args: Any?) {
        Log.i(tag, String.format(format, *args))
    }

    fun debug(tag: String, message: String) {
        Log.d(tag, message)
    }

    fun log(message: String) {
        Log.i(TAG, message)
    }

    fun error(e: Throwable) {
        Log.e(TAG, e.toString(), e)
    }
}
