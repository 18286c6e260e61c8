package ru.jaltatec.tracker.core.network.data

/** [interval]: tracking interval in milliseconds. */
data class Settings(val interval: Long?)
