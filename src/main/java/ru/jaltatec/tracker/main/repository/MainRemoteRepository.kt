/*
 * Sends the push token with the registration code that Storage holds when the call is made.
 */
package ru.jaltatec.tracker.main.repository

import ru.jaltatec.tracker.core.Storage
import ru.jaltatec.tracker.core.network.TrackerApi

class MainRemoteRepository(private val api: TrackerApi) {
    fun sendDeviceToken(token: String) = api.sendDeviceToken(Storage.code, token)
}
