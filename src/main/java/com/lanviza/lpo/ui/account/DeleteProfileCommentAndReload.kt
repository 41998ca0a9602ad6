/*
 * Deletes a profile comment by its id, then refreshes that profile's comments through the same
 * reload used after posting.
 */
package com.lanviza.lpo.ui.account

import androidx.compose.runtime.MutableState
import com.lanviza.lpo.LpoApiService
import com.lanviza.lpo.network.ProfileCommentsResponse
import kotlinx.coroutines.CoroutineScope

internal suspend fun deleteProfileCommentAndReload(
    service: LpoApiService,
    commentId: Int,
    coroutineScope: CoroutineScope,
    userId: Int,
    isLoading: MutableState<Boolean>,
    response: MutableState<ProfileCommentsResponse?>,
    cacheTimestamp: MutableState<Long>
) {
    // Failures are ignored; the list is only reloaded after a successful delete.
    try {
        service.deleteProfileComment(commentId)
        // The delete uses the comment's own id, while the reload uses the profile's userId, so the
        // two ids must not be swapped.
        loadComments(coroutineScope, service, userId, isLoading, response, cacheTimestamp)
    } catch (e: Exception) {
    }
}
