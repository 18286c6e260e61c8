package ru.jaltatec.tracker.core.network.data

/** [time]: milliseconds since the epoch. */
data class Coordinate(val latitude: Double, val longitude: Double, val time: Long)
