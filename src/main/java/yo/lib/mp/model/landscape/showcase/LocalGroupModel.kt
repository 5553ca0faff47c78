package yo.lib.mp.model.landscape.showcase

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** The app's own state of one showcase group, stored as JSON. */
class LocalGroupModel {
    /** The user has seen this group. */
    var seen = false

    fun toJson(): JsonElement = JsonObject(mapOf("seen" to JsonPrimitive(seen)))

    companion object {
        fun fromJson(json: JsonElement) = LocalGroupModel().also {
            it.seen = json.jsonObject["seen"]?.jsonPrimitive?.boolean ?: false
        }
    }
}
