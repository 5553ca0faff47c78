package rs.lib.mp.event

/** Listeners are called in the order they were added; a listener is removed by equality. */
class Signal<T> {
    private val listeners = mutableListOf<(T) -> Unit>()

    fun add(listener: (T) -> Unit) {
        listeners.add(listener)
    }

    fun remove(listener: (T) -> Unit) {
        listeners.remove(listener)
    }

    fun dispatch(value: T) {
        listeners.toList().forEach { it(value) }
    }

    @Suppress("UNCHECKED_CAST")
    fun dispatch() = dispatch(null as T)
}
