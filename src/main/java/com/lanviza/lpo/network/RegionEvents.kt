package com.lanviza.lpo.network

/**
 * title is the region's label for the region choice.
 */
data class RegionEvents(
    val title: String,
    val events: List<EventItem>
)
