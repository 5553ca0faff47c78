// Stand-in for the analytics service, which cannot be had here: events are written to the log.
package analytics

import core.Logger

class AnalyticsTracker {
    fun logEvent(name: String, params: Map<String, String>?) {
        Logger.info("AnalyticsTracker", "event: $name" + (params?.let { " $it" } ?: ""))
    }

    companion object {
        val instance = AnalyticsTracker()
    }
}
