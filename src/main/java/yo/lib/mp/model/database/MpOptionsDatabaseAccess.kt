/*
 * Opens the app's options database as a SQLite file through a JDBC driver and runs the showcase
 * tables' queries on it. The db getter opens it lazily, under a lock, and opens it again when the
 * file's path changes. MpOptionsDatabase creates the showcase and showcase_group tables if they
 * are missing and hands its driver to the two query classes, which write with raw SQL and bound
 * parameters and read rows into entity objects by column position.
 */
package yo.lib.mp.model.database

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.driver.jdbc.sqlite.JdbcSqliteDriver
import core.AppContext
import java.io.File
import schema.GroupEntity
import schema.ShowcaseEntity

/** The app's options database, a file in the app's files folder. */
object MpOptionsDatabaseAccess {
    private var path: String? = null
    private var database: MpOptionsDatabase? = null

    /** Opened again when the files folder changes (a new app context). */
    val db: MpOptionsDatabase
        @Synchronized get() {
            val file = File(AppContext.context.filesDir, "options.db").path
            // The first call finds path null and opens; later calls with the same files folder
            // reuse the open database.
            if (file != path) {
                database = MpOptionsDatabase(JdbcSqliteDriver("jdbc:sqlite:$file"))
                path = file
            }
            return database!!
        }
}

class MpOptionsDatabase(driver: SqlDriver) : TransacterImpl(driver) {
    val showcaseQueries = ShowcaseQueries(driver)
    val groupQueries = GroupQueries(driver)

    init {
        driver.execute(null, "CREATE TABLE IF NOT EXISTS showcase (id INTEGER NOT NULL, timestamp TEXT NOT NULL, " +
            "group_count INTEGER NOT NULL, flags INTEGER NOT NULL, version_check_timestamp INTEGER NOT NULL, " +
            "server_json TEXT NOT NULL)", 0)
        driver.execute(null, "CREATE TABLE IF NOT EXISTS showcase_group (id INTEGER PRIMARY KEY, " +
            "group_id INTEGER NOT NULL UNIQUE, showcase_id INTEGER NOT NULL, tag TEXT NOT NULL, json TEXT NOT NULL)", 0)
    }
}

class ShowcaseQueries(private val driver: SqlDriver) {
    fun deleteAll() {
        driver.execute(null, "DELETE FROM showcase", 0)
    }

    fun insert(id: Long, timestamp: String, groupCount: Long, flags: Long, versionCheckTimestamp: Long, serverJson: String) {
        // Parameters bind by zero-based index in the table's column order: id, timestamp, group
        // count, flags, version check timestamp, server JSON.
        driver.execute(null, "INSERT INTO showcase VALUES (?, ?, ?, ?, ?, ?)", 6) {
            bindLong(0, id)
            bindString(1, timestamp)
            bindLong(2, groupCount)
            bindLong(3, flags)
            bindLong(4, versionCheckTimestamp)
            bindString(5, serverJson)
        }
    }

    fun selectAll(): Query<ShowcaseEntity> = Query(1, arrayOf("showcase"), driver, "SELECT * FROM showcase") {
        ShowcaseEntity(it.getLong(0)!!, it.getString(1)!!, it.getLong(2)!!, it.getLong(3)!!, it.getLong(4)!!, it.getString(5)!!)
    }
}

class GroupQueries(private val driver: SqlDriver) {
    fun deleteAll() {
        driver.execute(null, "DELETE FROM showcase_group", 0)
    }

    /** Replaces the row of the same group id. */
    fun insert(groupId: Long, showcaseId: Long, tag: String, json: String) {
        // id is not bound, so SQLite assigns it as the INTEGER PRIMARY KEY.
        driver.execute(null, "INSERT OR REPLACE INTO showcase_group (group_id, showcase_id, tag, json) VALUES (?, ?, ?, ?)", 4) {
            bindLong(0, groupId)
            bindLong(1, showcaseId)
            bindString(2, tag)
            bindString(3, json)
        }
    }

    /**
     * Column 0 is the row id, then group id, showcase id, tag and JSON, matching both the CREATE
     * TABLE order and the GroupEntity constructor.
     */
    fun selectAll(): Query<GroupEntity> = Query(2, arrayOf("showcase_group"), driver, "SELECT * FROM showcase_group") {
        GroupEntity(it.getLong(0)!!, it.getLong(1)!!, it.getLong(2)!!, it.getString(3)!!, it.getString(4)!!)
    }
}
