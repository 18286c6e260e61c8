/*
 * Wraps a nullable zone list and bases equality and hashing on that list's content, so wrappers
 * holding equal lists match.
 */
package ru.jaltatec.tracker.core.network.wrapper

import ru.jaltatec.tracker.core.network.data.Zone

data class ZoneWrapper(
    val zones: List<Zone>?
) {
    // Wrappers without zones never compare equal
    override fun equals(other: Any?): Boolean {
        return other is ZoneWrapper && zones != null && zones.equals(other.zones)
    }

    override fun hashCode(): Int {
        return zones?.hashCode() ?: 0
    }
}
