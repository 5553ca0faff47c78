/*
 * Parses the server's showcase JSON into one object per group, keeping each group's id, name and
 * landscape ids in array order. A missing key makes getValue throw NoSuchElementException, and a
 * non-numeric id fails when read as a long, so one bad group fails the whole list.
 */
package yo.lib.mp.model.landscape.showcase

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long

/** One group of the server's showcase JSON: {"id":7,"name":"Sea","landscapes":["a","b"]}. */
class ServerGroupModel(val id: Long, val name: String, val landscapes: List<String>) {
    companion object {
        /** The groups of a showcase JSON: {"id":1,"groups":[...]}. */
        fun listFromJson(showcase: JsonElement): List<ServerGroupModel> =
            showcase.jsonObject.getValue("groups").jsonArray.map { element ->
                val group = element.jsonObject
                ServerGroupModel(
                    group.getValue("id").jsonPrimitive.long,
                    group.getValue("name").jsonPrimitive.content,
                    group.getValue("landscapes").jsonArray.map { it.jsonPrimitive.content }
                )
            }
    }
}
