/*
 * Tests LandscapeShowcaseRepository against a local ShowcaseServer serving a fixed showcase JSON,
 * and against the options database. Repository work is asynchronous, so load and read register a
 * finish listener, start the work, and idle the worker and main loopers until the listener fires.
 * onWorker runs direct database access on the worker thread.
 */
package yo.lib.mp.model.landscape.showcase

import android.os.Looper
import core.AppContext
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import showcase.ShowcaseServer
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.database.MpOptionsDatabaseAccess

@RunWith(RobolectricTestRunner::class)
class LandscapeShowcaseRepositoryTest {
    /**
     * Port 0 takes any free port; the JSON path is relative to the working directory.
     */
    private val server = ShowcaseServer(0, File("stubs/showcase/showcase.json").toPath())

    @Before
    fun setUp() {
        AppContext.setup(RuntimeEnvironment.getApplication())
        YoModel.load(RuntimeEnvironment.getApplication())
        server.start()
        YoModel.showcaseUrl = "http://localhost:${server.port}/"
    }

    @After
    fun tearDown() = server.stop()

    private fun idleUntil(done: () -> Boolean) {
        repeat(50) {
            // Runs at most 50 rounds, each draining the worker looper and then the main one; the
            // test fails if the flag is still false.
            if (done()) return
            shadowOf(AppContext.getWorkerThread().looper).idle()
            shadowOf(Looper.getMainLooper()).idle()
        }
        fail("not finished")
    }

    private fun load(repo: LandscapeShowcaseRepository, force: Boolean = false) {
        var finished = false
        repo.onShowcaseLoadFinished.add { finished = true }
        repo.requestLoadShowcaseTask(force)
        idleUntil { finished }
    }

    private fun read(repo: LandscapeShowcaseRepository = LandscapeShowcaseRepository()): LandscapeShowcaseRepository {
        var finished = false
        repo.onReadShowcaseFinished.add { finished = true }
        repo.readShowcaseDatabase()
        idleUntil { finished }
        return repo
    }

    private fun onWorker(block: () -> Unit) {
        AppContext.getWorkerThread().post(block)
        shadowOf(AppContext.getWorkerThread().looper).idle()
    }

    private fun names(repo: LandscapeShowcaseRepository) = repo.showcaseModel.groups.map { it.serverModel.name }

    @Test
    fun loadFillsModelFromServerAndStoresIt() {
        val repo = YoModel.showcaseRepository
        load(repo)
        assertEquals(listOf("Sea", "Mountains"), names(repo))
        assertEquals(listOf(7L, 8L), repo.showcaseModel.groups.map { it.groupId })
        assertEquals(listOf("alps", "valley", "glacier"), repo.showcaseModel.groups[1].serverModel.landscapes)

        server.stop()
        // A fresh repository with the server stopped can only get its groups from the database.
        val stored = read()
        assertEquals(listOf("Sea", "Mountains"), names(stored))
        assertEquals(1L, stored.showcaseModel.id)
        assertEquals(2L, stored.showcaseModel.groupCount)
    }

    @Test
    fun localChangeSurvivesReReadAndReload() {
        val repo = YoModel.showcaseRepository
        load(repo)
        val sea = repo.showcaseModel.groups[0]
        sea.localModel.seen = true
        repo.writeGroupAsync(sea)

        val stored = read()
        assertEquals(listOf(true, false), stored.showcaseModel.groups.map { it.localModel.seen })
        // A forced reload from the server keeps the locally set seen flag instead of resetting it.
        load(stored, force = true)
        assertEquals(listOf(true, false), stored.showcaseModel.groups.map { it.localModel.seen })
        assertEquals(listOf(true, false), read().showcaseModel.groups.map { it.localModel.seen })
    }

    @Test
    fun serverDownAndEmptyDatabaseLeavesModelEmpty() {
        server.stop()
        // The shared repository reads the database first, then loads with no server running.
        val repo = read(YoModel.showcaseRepository)
        load(repo)
        assertTrue(repo.showcaseModel.groups.isEmpty())
        assertTrue(!repo.isShowcaseLoading())
    }

    @Test
    fun malformedGroupRowResetsModel() {
        val repo = YoModel.showcaseRepository
        load(repo)
        // A cut-short local JSON row for group 7 makes the next read reset the model to no groups
        // and id 0.
        onWorker { MpOptionsDatabaseAccess.db.groupQueries.insert(7, 1, "", "{\"seen\":") }
        read(repo)
        assertTrue(repo.showcaseModel.groups.isEmpty())
        assertEquals(0L, repo.showcaseModel.id)
    }

    @Test
    fun writeWithNoGroupsThrows() {
        // A repository that has loaded nothing has no groups to write.
        assertThrows(IllegalStateException::class.java) { LandscapeShowcaseRepository().writeAsync() }
    }

    @Test
    fun deleteShowcaseRecordsClearsBothTables() {
        val repo = YoModel.showcaseRepository
        load(repo)
        onWorker { repo.deleteShowcaseRecords() }
        // Starts at -1 so that a worker block that never ran fails the check.
        var rows = -1
        onWorker {
            val db = MpOptionsDatabaseAccess.db
            rows = db.showcaseQueries.selectAll().executeAsList().size + db.groupQueries.selectAll().executeAsList().size
        }
        assertEquals(0, rows)
    }
}
