package com.lanviza.lpo.ui.event

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lanviza.lpo.LpoApiService
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Exposes one EventState at a time. It starts as Loading and holds that until fetchEvent is
 * called.
 */
class SingleEventViewModel (private val apiService: LpoApiService) : ViewModel() {
    private val _eventState = MutableStateFlow<EventState>(EventState.Loading)
    val eventState = _eventState.asStateFlow()
    private var fetchJob: Job? = null

    fun fetchEvent(slug: String) {
        // Reset first so a new slug never shows the previous event or error while the request
        // runs; the earlier request is cancelled, so its late reply never replaces it.
        _eventState.value = EventState.Loading
        fetchJob?.cancel()
        fetchJob = viewModelScope.launch {
            try {
                val event = apiService.getSingleEvent(slug)
                _eventState.value = EventState.Success(event)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Every failure becomes the same fixed message, and the exception details are
                // dropped.
                _eventState.value = EventState.Error("Не удалось загрузить данные мероприятия")
            }
        }
    }
}
