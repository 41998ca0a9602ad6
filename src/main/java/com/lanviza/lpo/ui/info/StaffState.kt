/*
 * Three states of the staff list load: Loading, Success with the member list, or Error with a
 * message.
 */
package com.lanviza.lpo.ui.info

import com.lanviza.lpo.network.StaffMember

sealed class StaffState {
    object Loading : StaffState()
    data class Success(val staff: List<StaffMember>) : StaffState()
    data class Error(val message: String) : StaffState()
}
