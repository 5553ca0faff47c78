/*
 * Single shared instance that hands out the shared YoModel instance.
 */
package host

import yo.lib.mp.model.YoModel

class AppHost {
    fun getModel(): YoModel = YoModel.INSTANCE

    companion object {
        private val instance = AppHost()

        fun getInstance(): AppHost = instance
    }
}
