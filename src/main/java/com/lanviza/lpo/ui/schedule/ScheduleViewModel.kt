/*
 * Loads the current schedule from LpoApiService and publishes the outcome as a read-only
 * ScheduleState flow. init starts the first load, and calling fetchSchedule again retries after
 * resetting the state to Loading.
 */
package com.lanviza.lpo.ui.schedule

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.lanviza.lpo.LpoApiService

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class ScheduleViewModel(private val apiService: LpoApiService) : ViewModel() {

    private val _uiState = MutableStateFlow<ScheduleState>(ScheduleState.Loading)
    val uiState: StateFlow<ScheduleState> = _uiState.asStateFlow()

    init {
        fetchSchedule()
    }

    fun fetchSchedule() {
        _uiState.value = ScheduleState.Loading
        viewModelScope.launch {
            try {
                val response = apiService.getCurrentSchedule()
                _uiState.value = ScheduleState.Success(response)
            } catch (e: Exception) {
                // Every exception leads to this same fixed message, and its details are not kept.
                _uiState.value = ScheduleState.Error("Не удалось загрузить расписание. Проверьте подключение.")
            }
        }
    }
}
