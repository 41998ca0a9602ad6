/*
 * Account screen states: still loading, a loaded user profile, or an error message.
 */
package com.lanviza.lpo.ui.account

import com.lanviza.lpo.network.UserProfileResponse

sealed class AccountState {
    object Loading : AccountState()
    data class Success(val profile: UserProfileResponse) : AccountState()
    data class Error(val message: String) : AccountState()
}
