// Stand-in for the app store's billing service, which cannot be had here: it always answers unpaid,
// so there is never a purchase to consume.
package yo.lib.mp.model.billing

import core.Logger

class BillingService {
    fun consumePurchase(itemId: String): Boolean {
        Logger.info("BillingService", "consumePurchase: $itemId is not purchased, nothing consumed")
        return false
    }
}
