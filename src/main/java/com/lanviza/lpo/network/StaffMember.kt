/*
 * One staff entry; Gson maps photo_url and is_main onto photoUrl and isMain.
 */
package com.lanviza.lpo.network

import com.google.gson.annotations.SerializedName

data class StaffMember(
    val name: String,
    val role: String,
    @SerializedName("photo_url") val photoUrl: String,
    @SerializedName("is_main") val isMain: Boolean
)
