package com.lanviza.lpo.ui.account

import androidx.compose.runtime.MutableState
import com.lanviza.lpo.LpoApiService
import com.lanviza.lpo.network.ProfileCommentsResponse
import com.lanviza.lpo.network.ToggleCommentsRequest

/**
 * Writes a copy of data with only commentsEnabled changed, so other fields come from data, not from the
 * current response.
 */
internal suspend fun toggleProfileCommentsAndUpdate(
    service: LpoApiService,
    isChecked: Boolean,
    data: ProfileCommentsResponse,
    response: MutableState<ProfileCommentsResponse?>
) {
    // The local state is only updated once the server accepted the change.
    try {
        service.toggleProfileComments(ToggleCommentsRequest(isChecked))
        response.value = data.copy(commentsEnabled = isChecked)
    } catch (e: Exception) {
    }
}
