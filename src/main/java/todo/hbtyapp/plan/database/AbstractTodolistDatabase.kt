package todo.hbtyapp.plan.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/** The app's SQLite database: tables "todo", "category" and "absorbed_record". */
abstract class AbstractTodolistDatabase(context: Context, name: String?) :
    SQLiteOpenHelper(context, name ?: "todolist.db", null, 1) {

    abstract fun daoTodo(): TodoDao

    override fun onCreate(db: SQLiteDatabase) {
        // finished is stored as 0 or 1, and the DAO reads it back as a value not equal to 0.
        db.execSQL(
            "CREATE TABLE todo (id TEXT PRIMARY KEY NOT NULL, pid TEXT, cid TEXT, title TEXT NOT NULL, description TEXT, " +
                "type INTEGER NOT NULL, sort INTEGER NOT NULL, begin_time INTEGER NOT NULL, end_time INTEGER NOT NULL, " +
                "clock INTEGER NOT NULL, rule TEXT, finished INTEGER NOT NULL, time_finish INTEGER NOT NULL, " +
                "time_update INTEGER NOT NULL, time_create INTEGER NOT NULL, calendar INTEGER NOT NULL, " +
                "absorbed_duration INTEGER NOT NULL, absorbed_total INTEGER NOT NULL)"
        )
        // The index fits queries that filter on pid and then on a begin_time range, such as the
        // lookup of a series' occurrences.
        db.execSQL("CREATE INDEX todo_pid ON todo (pid, begin_time)")
        db.execSQL("CREATE TABLE category (id TEXT PRIMARY KEY NOT NULL, name TEXT NOT NULL, url TEXT, sort INTEGER NOT NULL)")
        // The session times are kept as text, while create_time is an integer and orders the
        // backup listing.
        db.execSQL(
            "CREATE TABLE absorbed_record (id TEXT PRIMARY KEY NOT NULL, task_name TEXT NOT NULL, title_type TEXT, " +
                "absorbed_time TEXT NOT NULL, pause_time TEXT, start_time TEXT NOT NULL, end_time TEXT NOT NULL, " +
                "create_time INTEGER NOT NULL)"
        )
    }

    /**
     * No migration steps exist, so a file keeps the schema it was created with.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
}
