/*
 * The schedule screen is loading, holds a loaded response or shows an error message.
 */
package com.lanviza.lpo.ui.schedule

import com.lanviza.lpo.network.ScheduleResponse

sealed class ScheduleState {
    object Loading : ScheduleState()
    data class Success(val data: ScheduleResponse) : ScheduleState()
    data class Error(val message: String) : ScheduleState()
}
