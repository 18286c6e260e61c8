/*
 * Stores a successful registration: the zones go to the database first, then the code goes to
 * Storage.
 */
package ru.jaltatec.tracker.main.welcome.repository

import ru.jaltatec.tracker.core.Storage
import ru.jaltatec.tracker.core.db.AppDB
import ru.jaltatec.tracker.core.network.data.Zone

class WelcomeLocalRepository(private val db: AppDB) {
    /** Keeps the registered code and its zones. */
    fun save(code: String, zones: List<Zone>) {
        db.saveZones(zones)
        Storage.code = code
    }
}
