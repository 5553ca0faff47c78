/*
 * Keeps the in-memory showcase model and moves it to and from the options database on a worker
 * thread, while the public entry points run on the main thread. A read loads the showcase row and
 * the group rows in one transaction, then posts to the main thread to fill the model. A write
 * snapshots the model into entities when it is created and replaces all showcase and group rows in
 * one transaction. Reads and loads allow one task at a time, tracked by a nullable field that the
 * finish handler clears before dispatching its signal.
 */
package yo.lib.mp.model.landscape.showcase

import time.TimeUtil

import threading.Threads

import schema.GroupEntity
import schema.ShowcaseEntity

import kotlinx.serialization.SerializationException

import rs.lib.mp.event.Signal
import rs.lib.mp.json.JsonUtil
import rs.lib.mp.task.Task
import rs.lib.mp.task.TaskEvent
import rs.lib.mp.task.WorkerTask

import core.AppContext
import core.Logger

import crash.ErrorReporter

import yo.lib.mp.model.database.MpOptionsDatabaseAccess
import yo.lib.mp.model.landscape.LoadShowcaseTask

/**
 * Manages landscape showcase model.
 * 1. Reads and writes it from/to database.
 * 2. Starts its loading with [LoadShowcaseTask].
 */
class LandscapeShowcaseRepository {
    var showcaseModel = ShowcaseModel()
    /**
     * Non-null while a read is in flight; duplicate read requests are dropped while it is set.
     */
    private var readShowcaseTask: ReadTask? = null
    /**
     * Non-null while a load is running; isShowcaseLoading and requestLoadShowcaseTask rely on it.
     */
    private var loadShowcaseTask: LoadShowcaseTask? = null
    val onReadShowcaseFinished = Signal<Task>()
    val onShowcaseLoadFinished = Signal<Task>()
    fun deleteShowcaseRecords() {
        Logger.info(LOG_TAG, "deleteShowcaseRecords")
        Threads.assertWorkerThread()
        // Both tables are cleared in one transaction, so the showcase row and its groups go
        // together.
        MpOptionsDatabaseAccess.db.transaction {
            MpOptionsDatabaseAccess.db.showcaseQueries.deleteAll()
            MpOptionsDatabaseAccess.db.groupQueries.deleteAll()
        }
    }

    fun isShowcaseLoading(): Boolean {
        Threads.assertMainThread()
        return loadShowcaseTask != null
    }


    fun readShowcaseDatabase() {
        Threads.assertMainThread()
        if (readShowcaseTask != null) {
            Logger.info(LOG_TAG, "readShowcaseDatabase: already running ...")
            return
        }
        val task = ReadTask(this)
        readShowcaseTask = task
        // The field is cleared before dispatching, so a listener may start a new read from within
        // the signal.
        task.onFinishSignal.add {
            Logger.info("$LOG_TAG::ReadTask", "finished")
            readShowcaseTask = null
            onReadShowcaseFinished.dispatch(task)
        }
        task.start()
    }

    /**
     * Inner so that its init can read the enclosing showcaseModel; created on the main thread, it
     * copies the model into entities at that moment, so later model changes do not reach this
     * write.
     */
    inner class WriteTask: WorkerTask(AppContext.getWorkerThread()) {
        private val showcaseEntity: ShowcaseEntity
        private val groupEntities: MutableList<GroupEntity>
        override fun doRun() {
            MpOptionsDatabaseAccess.db.transaction {
                val showcaseQueries = MpOptionsDatabaseAccess.db.showcaseQueries
                val groupQueries = MpOptionsDatabaseAccess.db.groupQueries
                // Old rows are removed first, leaving the database with exactly this showcase and
                // its groups.
                showcaseQueries.deleteAll()
                groupQueries.deleteAll()
                // insert new lines
                showcaseQueries.insert(
                    showcaseEntity.id,
                    showcaseEntity.timestamp,
                    showcaseEntity.groupCount,
                    0L,
                    showcaseEntity.versionCheckTimestamp,
                    showcaseEntity.serverJson
                )
                groupEntities.forEach { entity ->
                    groupQueries.insert(entity.groupId, entity.showcaseId, "", entity.json)
                }
            }
        }

        init {
            // checkNotNull throws IllegalStateException on the calling thread if the timestamp
            // cannot be formatted.
            showcaseEntity = ShowcaseEntity(
                showcaseModel.id,
                checkNotNull(TimeUtil.formatTimestamp(showcaseModel.timestamp)),
                showcaseModel.groupCount,
                0,
                showcaseModel.versionCheckTimestamp,
                showcaseModel.serverJsonString
            )
            groupEntities = mutableListOf()
            showcaseModel.groups.forEach { model ->
                groupEntities.add(
                    GroupEntity(
                        0,
                        model.groupId,
                        showcaseModel.id, "",
                        JsonUtil.stringify(model.localModel.toJson())
                    )
                )
            }
        }
    }

    /**
     * Writes entire model to database.
     */
    fun writeAsync() {
        Threads.assertMainThread()
        // An empty group list fails this check with IllegalStateException before any task is
        // created.
        check(showcaseModel.groups.isNotEmpty()) { "Showcase with NO groups is going to be saved" }
        if (showcaseModel.groups.isEmpty()) {
            ErrorReporter.report(
                IllegalStateException("Showcase with NO groups is going to be saved")
            )
        }
        val task = WriteTask()
        task.start()
    }

    fun writeGroupAsync(group: GroupModel) {
        Threads.assertMainThread()
        // group.localModel and the showcase id are taken at call time, on the main thread; the
        // worker uses only these values. Only this group's row is written; the showcase row is
        // untouched.
        val json = JsonUtil.stringify(group.localModel.toJson())
        val groupId = group.groupId
        val showcaseId = showcaseModel.id
        val task = object : WorkerTask(AppContext.getWorkerThread()) {
            override fun doRun() {
                MpOptionsDatabaseAccess.db.transaction {
                    MpOptionsDatabaseAccess.db.groupQueries.insert(groupId, showcaseId, "", json)
                }
            }
        }
        task.start()
    }

    private class ReadTask(val host: LandscapeShowcaseRepository): WorkerTask(AppContext.getWorkerThread()) {
        override fun doRun() {
            Logger.info("$LOG_TAG::ReadTask", "doRun")
            var groupEntities: List<GroupEntity>? = null
            var showcaseEntity: ShowcaseEntity? = null
            MpOptionsDatabaseAccess.db.transaction {
                try {
                    // Only the first showcase row is used, and group rows are read only when a
                    // showcase row exists; otherwise both stay null.
                    var showcaseEntities = MpOptionsDatabaseAccess.db.showcaseQueries.selectAll().executeAsList()
                    if (showcaseEntities.isNotEmpty()) {
                        showcaseEntity = showcaseEntities[0]
                        groupEntities = MpOptionsDatabaseAccess.db.groupQueries.selectAll().executeAsList()
                    }
                } catch (e: Exception) {
                    // a failed read leaves the current model unchanged
                }
            }
            // The model is touched only on the main thread; when no showcase row was read, the
            // current model is left as it is.
            AppContext.getMainThread().post {
                val entity = showcaseEntity
                if (entity != null) {
                    try {
                        // groupEntities is assigned together with showcaseEntity, so it is
                        // non-null whenever entity is.
                        host.showcaseModel.read(entity, checkNotNull(groupEntities))
                    }
                    catch (e: SerializationException) {
                        ErrorReporter.report(e)
                        Logger.error(e)
                        Logger.info(LOG_TAG, "doRun: resetting current model")
                        // Stored JSON that fails to deserialize replaces the model with an empty
                        // one instead of propagating the error.
                        host.showcaseModel = ShowcaseModel()
                    }
                }
            }
        }
    }

    fun requestLoadShowcaseTask() {
        requestLoadShowcaseTask(false)
    }

    fun requestLoadShowcaseTask(forceVersionCheck: Boolean) {
        Threads.assertMainThread()
        Logger.info(LOG_TAG, "requestShowcaseTask(): forceVersionCheck=$forceVersionCheck")
        // A request made while a load is running is ignored; a stored task that reports not
        // running breaks the field's rule and throws IllegalStateException.
        val task = loadShowcaseTask
        if (task != null) {
            if (!task.isRunning) {
                throw IllegalStateException("RequestShowcaseTask is not running unexpectedly")
            }
            return
        }
        val loadShowcaseTask = LoadShowcaseTask(this)
        loadShowcaseTask.forceVersionCheck = forceVersionCheck
        this.loadShowcaseTask = loadShowcaseTask
        // The callback clears loadShowcaseTask, so the next request can start a new task.
        loadShowcaseTask.onFinishCallback = onLoadTaskFinished
        loadShowcaseTask.start()
    }

    private val onLoadTaskFinished = object: Task.Callback {
        override fun onFinish(event: TaskEvent) {
            Logger.log("$LOG_TAG::LoadShowcaseTask: finished")
            loadShowcaseTask = null
            onShowcaseLoadFinished.dispatch(event.task)
        }
    }

    companion object {
        private const val LOG_TAG = "LandscapeShowcaseRepository"
    }
}
