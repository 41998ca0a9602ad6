/*
 * Gson request body with comment text and a parent_id that defaults to 0.
 */
package com.lanviza.lpo.network

import com.google.gson.annotations.SerializedName

data class AddCommentRequest(val content: String,
    @SerializedName("parent_id")
    val parentId: Int = 0)
