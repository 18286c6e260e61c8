/*
 * Passes the already trimmed code to the API unchanged.
 */
package ru.jaltatec.tracker.main.welcome.repository

import ru.jaltatec.tracker.core.network.TrackerApi

class WelcomeRemoteRepository(private val api: TrackerApi) {
    fun registerCode(code: String) = api.registerCode(code)
}
