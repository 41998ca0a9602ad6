/*
 * Loads the homepage events into a state flow for the home screen, once at construction and again
 * on each fetchEvents call.
 */
package com.lanviza.lpo.ui.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lanviza.lpo.LpoApiService
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class HomeViewModel(private val apiService: LpoApiService) : ViewModel() {
    private val _homeState = MutableStateFlow<HomeState>(HomeState.Loading)
    val homeState = _homeState.asStateFlow()

    init {
        fetchEvents()
    }

    fun fetchEvents() {
        // Set before launching, so a repeat call clears an old Success or Error until the new
        // reply.
        _homeState.value = HomeState.Loading
        viewModelScope.launch {
            try {
                val events = apiService.getHomepageEvents()
                _homeState.value = HomeState.Success(events)
            } catch (e: Exception) {
                // Any exception ends in one fixed message; its details are dropped.
                _homeState.value = HomeState.Error("Не удалось загрузить мероприятия")
            }
        }
    }
}
