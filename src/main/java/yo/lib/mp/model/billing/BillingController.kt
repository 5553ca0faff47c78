/*
 * Wraps a billing service, exposed as service.
 */
package yo.lib.mp.model.billing

class BillingController(val service: BillingService)
