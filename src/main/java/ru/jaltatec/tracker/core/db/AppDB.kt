/*
 * Keeps collected locations and the current zone list in a local SQLite database at version 1. The
 * locations table grows by one row per fix, and each row carries a sent flag that is flipped once
 * the server has it. The zones table is replaced as a whole by saveZones and read back by getZones
 * in the same order.
 */
package ru.jaltatec.tracker.core.db

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import ru.jaltatec.tracker.core.network.data.Zone

class AppDB(context: Context) : SQLiteOpenHelper(context, "tracker.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        // sent defaults to 0, so every inserted fix starts unsent until
        // LocationLocalRepository.markSent sets it to 1.
        db.execSQL(
            "CREATE TABLE locations (id INTEGER PRIMARY KEY AUTOINCREMENT, latitude REAL NOT NULL, " +
                "longitude REAL NOT NULL, time INTEGER NOT NULL, sent INTEGER NOT NULL DEFAULT 0)"
        )
        db.execSQL(
            "CREATE TABLE zones (id INTEGER NOT NULL, name TEXT NOT NULL, image TEXT NOT NULL, " +
                "latitude REAL NOT NULL, longitude REAL NOT NULL, radius REAL NOT NULL)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /** Replaces all stored zones, keeping their order. */
    fun saveZones(zones: List<Zone>) {
        val db = writableDatabase
        // The delete and all inserts commit together. If an insert throws, endTransaction runs
        // without setTransactionSuccessful and rolls everything back, so the old zones stay.
        db.beginTransaction()
        try {
            db.delete("zones", null, null)
            zones.forEach {
                db.insert("zones", null, ContentValues().apply {
                    put("id", it.id)
                    put("name", it.name)
                    put("image", it.image)
                    put("latitude", it.latitude)
                    put("longitude", it.longitude)
                    put("radius", it.radius)
                })
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    fun getZones(): List<Zone> =
        readableDatabase.rawQuery("SELECT id, name, image, latitude, longitude, radius FROM zones ORDER BY rowid", null).use {
            val zones = ArrayList<Zone>()
            while (it.moveToNext()) {
                zones.add(Zone(it.getLong(0), it.getString(1), it.getString(2), it.getDouble(3), it.getDouble(4), it.getDouble(5)))
            }
            zones
        }
}
