/*
 * Sends a new profile comment or reply. Only after the server call returns does it reset the draft
 * text and reply target, then reload the comments using the shared loading, response and
 * cache-timestamp states.
 */
package com.lanviza.lpo.ui.account

import androidx.compose.runtime.MutableState
import com.lanviza.lpo.LpoApiService
import com.lanviza.lpo.network.AddCommentRequest
import com.lanviza.lpo.network.ProfileCommentsResponse
import kotlinx.coroutines.CoroutineScope

internal suspend fun addProfileCommentAndReload(
    service: LpoApiService,
    userId: Int,
    newCommentText: MutableState<String>,
    replyingToCommentId: MutableState<Int?>,
    replyingToAuthorName: MutableState<String?>,
    coroutineScope: CoroutineScope,
    isLoading: MutableState<Boolean>,
    response: MutableState<ProfileCommentsResponse?>,
    cacheTimestamp: MutableState<Long>
) {
    try {
        // A reply id of 0 means a top-level comment.
        val request = AddCommentRequest(
            newCommentText.value,
            replyingToCommentId.value ?: 0
        )
        service.addProfileComment(userId, request)
        // These resets run only when the post did not throw, so a failed post keeps the typed text
        // and the reply target for another try.
        newCommentText.value = ""
        replyingToCommentId.value = null
        replyingToAuthorName.value = null
        loadComments(coroutineScope, service, userId, isLoading, response, cacheTimestamp)
    } catch (e: Exception) {
    }
}
