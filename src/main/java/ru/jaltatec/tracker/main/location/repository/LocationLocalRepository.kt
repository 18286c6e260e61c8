/*
 * Wraps AppDB for the locations table and passes zone calls straight through. Fixes are inserted
 * unsent, read back by the shared query into an ordered map keyed by id, and flagged by markSent.
 * SendCoordinatesWorker uses getUnsentLocations and markSent as a pair.
 */
package ru.jaltatec.tracker.main.location.repository

import android.content.ContentValues
import android.location.Location
import ru.jaltatec.tracker.core.db.AppDB
import ru.jaltatec.tracker.core.network.data.Coordinate
import ru.jaltatec.tracker.core.network.data.Zone

class LocationLocalRepository(private val db: AppDB) {

    fun saveLocation(location: Location) {
        // The sent column takes its default of 0.
        db.writableDatabase.insert("locations", null, ContentValues().apply {
            put("latitude", location.latitude)
            put("longitude", location.longitude)
            // Location.time is UTC milliseconds, the same unit as Coordinate.time.
            put("time", location.time)
        })
    }

    /** All locations, newest first. */
    fun getLocations(): List<Coordinate> = query("SELECT id, latitude, longitude, time FROM locations ORDER BY time DESC").values.toList()

    /** The locations not sent yet by id, oldest first. */
    fun getUnsentLocations(): Map<Long, Coordinate> = query("SELECT id, latitude, longitude, time FROM locations WHERE sent = 0 ORDER BY time")

    fun markSent(ids: Collection<Long>) {
        val sent = ContentValues().apply { put("sent", 1) }
        // One placeholder is built per id. For example, ids 4, 7 and 9 give "id IN (?, ?, ?)" with
        // the args "4", "7" and "9".
        db.writableDatabase.update("locations", sent, "id IN (${ids.joinToString { "?" }})", ids.map { it.toString() }.toTypedArray())
    }

    fun getZones(): List<Zone> = db.getZones()

    fun saveZones(zones: List<Zone>) = db.saveZones(zones)

    private fun query(sql: String): Map<Long, Coordinate> = db.readableDatabase.rawQuery(sql, null).use {
        // The LinkedHashMap keeps the SQL order, so its values come out newest first or oldest
        // first, as each query sorts.
        val result = LinkedHashMap<Long, Coordinate>()
        while (it.moveToNext()) result[it.getLong(0)] = Coordinate(it.getDouble(1), it.getDouble(2), it.getLong(3))
        result
    }
}
