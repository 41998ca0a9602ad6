/*
 * Starts one coroutine that fetches a user's comments and writes the results into Compose states
 * owned by the caller. The UI recomposes as the loading flag, response and timestamp change, and
 * each call starts a new independent request.
 */
package com.lanviza.lpo.ui.account

import androidx.compose.runtime.MutableState
import com.lanviza.lpo.LpoApiService
import com.lanviza.lpo.network.ProfileCommentsResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Loads the comments of userId into response. A failure keeps the previous response and cache
 * timestamp.
 */
internal fun loadComments(
    coroutineScope: CoroutineScope,
    service: LpoApiService,
    userId: Int,
    isLoading: MutableState<Boolean>,
    response: MutableState<ProfileCommentsResponse?>,
    cacheTimestamp: MutableState<Long>
) {
    coroutineScope.launch {
        try {
            isLoading.value = true
            // If this call throws, the next line is skipped, so response and cacheTimestamp stay
            // as they were.
            response.value = service.getProfileComments(userId)
            cacheTimestamp.value = System.currentTimeMillis()
        } catch (e: Exception) {
        } finally {
            // Runs on success, failure and cancellation alike, so the loading flag never stays
            // stuck at true.
            isLoading.value = false
        }
    }
}
