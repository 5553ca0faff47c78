package yo.lib.mp.model.landscape

import core.AppContext
import core.Logger
import java.net.URL
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import rs.lib.mp.json.JsonUtil
import rs.lib.mp.task.WorkerTask
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.showcase.GroupModel
import yo.lib.mp.model.landscape.showcase.LandscapeShowcaseRepository
import yo.lib.mp.model.landscape.showcase.ServerGroupModel
import yo.lib.mp.model.landscape.showcase.ShowcaseModel

/**
 * Asks the showcase server for its showcase unless the stored one is fresh, then fills the
 * repository's model on the main thread and writes it.
 */
class LoadShowcaseTask(private val repository: LandscapeShowcaseRepository) : WorkerTask(AppContext.getWorkerThread()) {
    var forceVersionCheck = false
    // The stored showcase's state is taken when the task is created, on the main thread.
    private val storedHasGroups = repository.showcaseModel.groups.isNotEmpty()
    private val storedVersionCheckTimestamp = repository.showcaseModel.versionCheckTimestamp

    override fun doRun() {
        if (!forceVersionCheck && storedHasGroups && AppContext.now() - storedVersionCheckTimestamp < DAY_MS) {
            Logger.info(LOG_TAG, "doRun: stored showcase is fresh")
            return
        }
        val url = YoModel.showcaseUrl
        if (url.isEmpty()) {
            Logger.info(LOG_TAG, "doRun: no showcase server set")
            return
        }
        // An unreachable server throws here: the task logs it and finishes, the model stays as it was.
        val json = URL(url).readText()
        val root = JsonUtil.parse(json)
        val id = root.jsonObject.getValue("id").jsonPrimitive.long
        val serverGroups = ServerGroupModel.listFromJson(root)
        AppContext.getMainThread().post {
            val old = repository.showcaseModel
            val model = ShowcaseModel()
            model.id = id
            model.timestamp = AppContext.now()
            model.versionCheckTimestamp = model.timestamp
            model.serverJsonString = json
            model.groups = serverGroups.map { server ->
                GroupModel().also { group ->
                    group.groupId = server.id
                    group.serverModel = server
                    old.groups.find { it.groupId == server.id }?.let { group.localModel = it.localModel }
                }
            }
            model.groupCount = model.groups.size.toLong()
            repository.showcaseModel = model
            if (model.groups.isNotEmpty()) {
                repository.writeAsync()
            }
        }
    }

    companion object {
        private const val LOG_TAG = "LoadShowcaseTask"
        private const val DAY_MS = 24 * 60 * 60 * 1000L
    }
}
