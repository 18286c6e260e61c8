/*
 * Declares the server calls as Retrofit methods that each return one RxJava Single. Every call
 * carries the registration code in the query string.
 */
package ru.jaltatec.tracker.core.network

import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import ru.jaltatec.tracker.core.network.data.Coordinate
import ru.jaltatec.tracker.core.network.response.BaseResponse
import ru.jaltatec.tracker.core.network.response.GetZonesResponse
import ru.jaltatec.tracker.core.network.response.RegisterCodeResponse
import ru.jaltatec.tracker.core.network.response.SendCoordinatesResponse

interface TrackerApi {
    @POST("register")
    fun registerCode(@Query("code") code: String): Single<RegisterCodeResponse>

    /**
     * code is nullable because Storage.code stays null before registration, and Retrofit leaves a
     * null query parameter out of the URL.
     */
    @GET("zones")
    fun getZones(@Query("code") code: String?): Single<GetZonesResponse>

    /**
     * The coordinates go as a JSON array in the request body, written by the Gson converter.
     */
    @POST("coordinates")
    fun sendCoordinates(@Query("code") code: String?, @Body coordinates: List<Coordinate>): Single<SendCoordinatesResponse>

    @POST("token")
    fun sendDeviceToken(@Query("code") code: String?, @Query("token") token: String): Single<BaseResponse>

    /**
     * transition is "enter" or "exit", as GeoFenceHandleService sets it. zone is a zone id, or -1
     * when the alert's intent carried none.
     */
    @POST("geofence")
    fun sendGeoFenceTrigger(
        @Query("code") code: String?,
        @Query("zone") zone: Long,
        @Query("transition") transition: String
    ): Single<BaseResponse>
}
