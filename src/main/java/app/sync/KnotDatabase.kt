/*
 * Opens the app's SQLite file with write-ahead logging and foreign keys on, and runs every query,
 * update, transaction and close under one lock object. migrate reads the migration list from an
 * asset and applies each version above the highest recorded one in its own transaction. migrate
 * and executeUpdate call query while already holding the lock, which works because JVM monitors
 * are reentrant.
 */
package app.sync

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import app.rows.RowList
import java.io.Closeable
import org.json.JSONArray

class KnotDatabase(context: Context) : Closeable {
  private val appContext: Context = context.applicationContext
  private val lock = Any()
  private val database: SQLiteDatabase = run {
    val databaseFile = appContext.getDatabasePath("knot.db")
    databaseFile.parentFile?.mkdirs()
    val database = SQLiteDatabase.openOrCreateDatabase(databaseFile, null)
    database.enableWriteAheadLogging()
    database.execSQL("PRAGMA foreign_keys=ON")
    database
  }

  fun migrate() {
    val migrationTime = System.currentTimeMillis()
    synchronized(lock) {
      val migrationJson = appContext.assets.open("database-migrations.json").bufferedReader().use { it.readText() }
      val migrations = JSONArray(migrationJson)
      val bootstrapSql = migrations.getJSONObject(0)
        .getJSONArray("statements")
        .getJSONObject(0)
        .getString("sql")
      // Runs before the version lookup on every call, so this first statement must tolerate being
      // repeated.
      executeUpdate(bootstrapSql, emptyList())
      val appliedVersion = query("SELECT MAX(version) AS version FROM tb_schema_migration", emptyList()).single()["version"]
        .let { (it as? Number)?.toInt() }
        ?: 0
      val latestVersion = migrations.getJSONObject(migrations.length() - 1).getInt("version")
      if (appliedVersion > latestVersion) {
        throw IllegalStateException("数据库来自更高版本，请更新应用")
      }
      for (index in 0 until migrations.length()) {
        val migration = migrations.getJSONObject(index)
        val version = migration.getInt("version")
        // Example: recorded 3 with versions 1 to 5 listed runs only 4 then 5, all stamped with the
        // same migrationTime.
        if (version > appliedVersion) {
          runInTransaction(SchemaMigration(migration, version, migrationTime))
        }
      }
    }
  }

  fun query(sql: String, args: List<Any?>): RowList = synchronized(lock) {
    database.rawQuery(sql, args.map { it?.toString() }.toTypedArray()).use { cursor ->
      RowList().apply {
        while (cursor.moveToNext()) {
          // Duplicate column names collapse to one key; integers come back as Long and floats as
          // Double.
          add(cursor.columnNames.indices.associateBy({ cursor.getColumnName(it) }) { column ->
            when (cursor.getType(column)) {
              Cursor.FIELD_TYPE_NULL -> null
              Cursor.FIELD_TYPE_INTEGER -> cursor.getLong(column)
              Cursor.FIELD_TYPE_FLOAT -> cursor.getDouble(column)
              Cursor.FIELD_TYPE_STRING -> cursor.getString(column)
              else -> throw IllegalStateException("业务数据库不支持 BLOB 列")
            }
          })
        }
      }
    }
  }

  fun executeUpdate(sql: String, args: List<Any?>): Int = synchronized(lock) {
    database.execSQL(sql, args.toTypedArray())
    // Read under the same lock, so no other call's statement can run between the write and the
    // count.
    query("SELECT changes() AS changes", emptyList()).single()["changes"] as Number
  }.toInt()

  fun runInTransaction(callback: (KnotDatabase) -> Any?) {
    synchronized(lock) {
      database.beginTransaction()
      try {
        // If the callback throws, endTransaction runs without success, so the work rolls back and
        // the exception propagates; the callback's return value is ignored.
        callback(this)
        database.setTransactionSuccessful()
      } finally {
        database.endTransaction()
      }
    }
  }

  override fun close() {
    synchronized(lock) {
      database.close()
    }
  }

}
