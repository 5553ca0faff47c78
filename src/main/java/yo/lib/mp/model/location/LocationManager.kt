package yo.lib.mp.model.location

/** The locations of the app: the home location (a setting) and the selected one. */
class LocationManager {
    var homeId: String = "gn:2643743"
    var selectedId: String = LocationId.HOME

    fun resolveHomeId(): String = homeId

    /** The id that is selected, with "#home" given as the home location's id. */
    fun resolveSelectedId(): String = if (selectedId == LocationId.HOME) homeId else selectedId
}
