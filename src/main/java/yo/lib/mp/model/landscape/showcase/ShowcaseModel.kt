package yo.lib.mp.model.landscape.showcase

import rs.lib.mp.json.JsonUtil
import schema.GroupEntity
import schema.ShowcaseEntity
import time.TimeUtil

/** The landscape showcase: the server's groups, each with the app's own state. */
class ShowcaseModel {
    var id = 0L
    var timestamp = 0L
    var groupCount = 0L
    var versionCheckTimestamp = 0L
    var serverJsonString = ""
    var groups = listOf<GroupModel>()

    /** Main thread only. Groups are taken in the order of the stored server JSON. */
    fun read(entity: ShowcaseEntity, groupEntities: List<GroupEntity>) {
        val serverGroups = ServerGroupModel.listFromJson(JsonUtil.parse(entity.serverJson))
        groups = serverGroups.mapNotNull { server ->
            groupEntities.find { it.groupId == server.id }?.let { row -> GroupModel().also { it.read(server, row) } }
        }
        id = entity.id
        timestamp = TimeUtil.parseTimestamp(entity.timestamp)
        groupCount = entity.groupCount
        versionCheckTimestamp = entity.versionCheckTimestamp
        serverJsonString = entity.serverJson
    }
}
