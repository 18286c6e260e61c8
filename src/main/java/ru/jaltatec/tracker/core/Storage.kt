package ru.jaltatec.tracker.core

import android.content.Context
import android.content.SharedPreferences

object Storage {
    private lateinit var preferences: SharedPreferences

    fun init(context: Context) {
        preferences = context.getSharedPreferences("tracker", Context.MODE_PRIVATE)
    }

    /** The registration code; null until the phone is registered. */
    var code: String?
        get() = preferences.getString("code", null)
        set(value) = preferences.edit().putString("code", value).apply()

    var token: String?
        get() = preferences.getString("token", null)
        set(value) = preferences.edit().putString("token", value).apply()

    /** Tracking interval in milliseconds, as the server's settings give it. */
    var interval: Long
        get() = preferences.getLong("interval", 60_000L)
        set(value) = preferences.edit().putLong("interval", value).apply()
}
