// Stand-in for the crash reporting service: a reported error is only logged.
package crash

import core.Logger

object ErrorReporter {
    fun report(e: Throwable) {
        Logger.info("ErrorReporter", "report: $e")
    }
}
