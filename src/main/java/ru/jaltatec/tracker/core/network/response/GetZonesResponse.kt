/*
 * Response carrying an optional zone list, null unless supplied, on top of BaseResponse's fields.
 */
package ru.jaltatec.tracker.core.network.response

import ru.jaltatec.tracker.core.network.data.Zone

data class GetZonesResponse(
    val zones: List<Zone>? = null
) : BaseResponse()
