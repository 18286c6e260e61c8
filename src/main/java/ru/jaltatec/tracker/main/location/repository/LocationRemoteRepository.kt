/*
 * Adds the registration code that Storage holds at the moment of each call to the location
 * requests. Before registration that code is null and is left out of the URL.
 */
package ru.jaltatec.tracker.main.location.repository

import ru.jaltatec.tracker.core.Storage
import ru.jaltatec.tracker.core.network.TrackerApi
import ru.jaltatec.tracker.core.network.data.Coordinate

class LocationRemoteRepository(private val api: TrackerApi) {
    fun getZones() = api.getZones(Storage.code)

    fun sendCoordinates(coordinates: List<Coordinate>) = api.sendCoordinates(Storage.code, coordinates)

    fun sendGeoFenceTrigger(zone: Long, transition: String) = api.sendGeoFenceTrigger(Storage.code, zone, transition)
}
