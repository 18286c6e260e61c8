package ru.jaltatec.tracker.core.network.data

/**
 * A zone of the code: [image] names its picture (see ZoneImageFactory), [radius] is in metres.
 */
data class Zone(
    val id: Long,
    val name: String,
    val image: String,
    val latitude: Double,
    val longitude: Double,
    val radius: Double
)
