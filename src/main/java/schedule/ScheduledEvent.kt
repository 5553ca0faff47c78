package schedule

/** kind 4 runs command `value` with `arg`; kind 5 waits `value` ms. */
class ScheduledEvent(val kind: Int, val value: Int, val arg: Int)

/** The events still to run, first in first out; value() is the value of the one taken last. */
class Schedule : ArrayList<ScheduledEvent>() {
    private var last: ScheduledEvent? = null

    fun take(): ScheduledEvent? = removeFirstOrNull()?.also { last = it }

    fun value() = last?.value ?: 0
}
