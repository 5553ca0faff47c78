package schema

/** One row of the showcase_group table: the local model of one group, as JSON. */
data class GroupEntity(
    val id: Long,
    val groupId: Long,
    val showcaseId: Long,
    val tag: String,
    val json: String
)
