/*
 * Groups region event data under the JSON keys lpo, spb and rf.
 */
package com.lanviza.lpo.network

data class EventsResponse(
    val lpo: RegionEvents,
    val spb: RegionEvents,
    val rf: RegionEvents
)
