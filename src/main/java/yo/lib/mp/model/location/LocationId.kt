package yo.lib.mp.model.location

object LocationId {
    const val HOME = "#home"

    /** A bare geonames id such as "2643743" becomes "gn:2643743"; anything else gives null. */
    fun normalizeIdOrNull(id: String?): String? {
        if (id == null || id.isEmpty() || !id.all { it.isDigit() }) return null
        return "gn:$id"
    }
}
