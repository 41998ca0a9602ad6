package com.lanviza.lpo.network

/**
 * No SerializedName here, so the property names lpo, spb and rf are the JSON keys.
 */
data class EventsResponse(
    val lpo: com.lanviza.lpo.network.RegionEvents,
    val spb: com.lanviza.lpo.network.RegionEvents,
    val rf: com.lanviza.lpo.network.RegionEvents
)
