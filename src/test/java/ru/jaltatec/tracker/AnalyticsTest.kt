/*
 * Checks that pressing Register logs an action event to analytics by polling the local analytics
 * store until an entry mentions both "action" and "register".
 */
package ru.jaltatec.tracker

import android.Manifest
import android.database.sqlite.SQLiteDatabase
import android.view.View
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import ru.jaltatec.tracker.main.view.MainActivity

/**
 * FirebaseAnalytics keeps its first app for the JVM: this class runs first (surefire's alphabetical order).
 */
class AnalyticsTest : AppTest() {
    @Test
    fun registerClickIsAnActionEvent() {
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE)
        // The field is empty, so the presenter only shows the empty-code error; the click has
        // already been logged by then.
        Robolectric.setupActivity(MainActivity::class.java).findViewById<View>(R.id.register)!!.performClick()
        val store = app.getDatabasePath("google_app_measurement_local.db")
        waitFor {
            // The database may not exist yet or may lack the table, so any failure counts as not
            // found and polling continues.
            runCatching {
                SQLiteDatabase.openDatabase(store.path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
                    db.rawQuery("SELECT entry FROM messages", null).use { c ->
                        generateSequence { if (c.moveToNext()) String(c.getBlob(0), Charsets.ISO_8859_1) else null }
                            .any { "action" in it && "register" in it }
                    }
                }
            }.getOrDefault(false)
        }
    }
}
