package schema

/** One row of the showcase table. */
data class ShowcaseEntity(
    val id: Long,
    val timestamp: String,
    val groupCount: Long,
    val flags: Long,
    val versionCheckTimestamp: Long,
    val serverJson: String
)
