// Stand-in for the app store's billing service, which cannot be had here: it always answers unpaid,
// so there is never a purchase to consume. Only a test's own call may mark an item as purchased.
package yo.lib.mp.model.billing

import core.Logger

class BillingService {
    private val purchased = mutableSetOf<String>()

    fun setPurchasedForTest(itemId: String) {
        purchased.add(itemId)
    }

    fun consumePurchase(itemId: String): Boolean {
        if (!purchased.remove(itemId)) {
            Logger.info("BillingService", "consumePurchase: $itemId is not purchased, nothing consumed")
            return false
        }
        Logger.info("BillingService", "consumePurchase: $itemId consumed")
        return true
    }
}
