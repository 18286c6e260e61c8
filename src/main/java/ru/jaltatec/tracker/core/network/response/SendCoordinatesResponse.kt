/*
 * Response carrying optional settings and a nullable zone list. The zone list has no default, so
 * every construction must pass it.
 */
package ru.jaltatec.tracker.core.network.response

import ru.jaltatec.tracker.core.network.data.Settings
import ru.jaltatec.tracker.core.network.data.Zone

data class SendCoordinatesResponse(
    val settings: Settings? = null,
    val zones: List<Zone>?
) : BaseResponse()
