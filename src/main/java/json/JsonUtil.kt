package json

import org.json.JSONObject

object JsonUtil {
    /** The value under key as a string, or null when there is none. */
    fun getStringOrNull(json: JSONObject, key: String): String? =
        if (json.has(key) && !json.isNull(key)) json.get(key).toString() else null
}
