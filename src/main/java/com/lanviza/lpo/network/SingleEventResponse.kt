/*
 * Holds one event's details and social links; image_url defaults to empty and apply_state to null
 * when omitted from the constructor call.
 */
package com.lanviza.lpo.network

data class SingleEventResponse(
    val slug: String,
    val title: String,
    val badge: String,
    val age_class: String,
    val date: String,
    val location: String,
    val description: String,
    val extra_info: String,
    val socials: List<SocialLink>,
    val image_url: String = "",
    val apply_state: EventApplyState? = null
)
