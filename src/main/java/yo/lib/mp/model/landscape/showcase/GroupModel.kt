/*
 * Holds one showcase group; read, allowed only on the main thread, replaces the local model with
 * one parsed from the entity's JSON and sets the group id and server model.
 */
package yo.lib.mp.model.landscape.showcase

import threading.Threads

import schema.GroupEntity

import rs.lib.mp.json.JsonUtil

class GroupModel {
    var groupId: Long = 0L
    lateinit var serverModel: ServerGroupModel
    var localModel = LocalGroupModel()

    fun read(serverModel: ServerGroupModel, entity: GroupEntity) {
        Threads.assertMainThread()
        val jsonElement = JsonUtil.parse(entity.json)
        localModel = LocalGroupModel.fromJson(jsonElement)
        groupId = entity.groupId
        this.serverModel = serverModel
    }
}
