package yo.lib.mp.model.landscape

import org.json.JSONObject

/** A landscape's manifest, read from its landscape.ywlj. */
class LandscapeManifest(private val json: JSONObject) {
    fun serializeToString(): String = json.toString()
}

class LandscapeInfo(val id: String, val manifest: LandscapeManifest)

/** The landscapes that the app has opened, by id. */
object LandscapeInfoCollection {
    private val infos = mutableMapOf<String, LandscapeInfo>()

    fun put(info: LandscapeInfo) {
        infos[info.id] = info
    }

    fun get(id: String?): LandscapeInfo = requireNotNull(infos[id]) { "No landscape info for $id" }
}

/** Which landscape each location shows. */
class LandscapeManager {
    private val landscapeIds = mutableMapOf<String, String>()

    fun setLandscapeIdForLocationId(locationId: String, landscapeId: String) {
        landscapeIds[locationId] = landscapeId
    }

    fun resolveLandscapeIdForLocationId(locationId: String): String? = landscapeIds[locationId]
}
