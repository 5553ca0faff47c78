/*
 * Wraps kotlinx.serialization to parse text into a JSON tree and print it back.
 */
package rs.lib.mp.json

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement

object JsonUtil {
    /** Malformed text throws a SerializationException. */
    fun parse(text: String): JsonElement = Json.parseToJsonElement(text)

    fun stringify(element: JsonElement): String = element.toString()
}
