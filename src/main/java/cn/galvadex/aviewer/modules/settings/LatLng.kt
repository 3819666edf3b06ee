/*
 * Serializable, mutable coordinate holder for latitude, longitude and altitude, each with a
 * default value.
 */
package cn.galvadex.aviewer.modules.settings

import kotlinx.serialization.Serializable

@Serializable
class LatLng(
    var lat: Double = 39.905, // default lat
    var lng: Double = 116.391, // default lng
    var alt: Double = 35.6,
    )
