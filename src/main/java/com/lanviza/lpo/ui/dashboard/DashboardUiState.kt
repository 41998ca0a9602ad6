/*
 * Holds one immutable snapshot of what the dashboard screen shows.
 */
package com.lanviza.lpo.ui.dashboard

import com.lanviza.lpo.network.SingleEventResponse
import com.lanviza.lpo.network.StoryModel
import com.lanviza.lpo.network.UserProfileResponse

/**
 * The defaults give an idle, online screen with no profile, event, stories or error.
 */
data class DashboardUiState(
    val isLoading: Boolean = false,
    val isOffline: Boolean = false,
    val profile: UserProfileResponse? = null,
    val event: SingleEventResponse? = null,
    val stories: List<StoryModel> = emptyList(),
    val error: String? = null
)
