/*
 * Loads an info page by slug and the staff list through LpoApiService. Each result is exposed as
 * its own read-only StateFlow that starts at Loading. Each fetch sets Loading first, then launches
 * a coroutine in viewModelScope that sets Success with the response or Error with a fixed message.
 * Page and staff loads run independently of each other.
 */
package com.lanviza.lpo.ui.info

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lanviza.lpo.LpoApiService
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class InfoViewModel(
    private val apiService: LpoApiService
) : ViewModel() {

    private val _pageState = MutableStateFlow<PageState>(PageState.Loading)
    val pageState: StateFlow<PageState> = _pageState.asStateFlow()

    private val _staffState = MutableStateFlow<StaffState>(StaffState.Loading)
    val staffState: StateFlow<StaffState> = _staffState.asStateFlow()
    /**
     * Holds the running page request so the next fetchPage can cancel it; null until the first
     * call.
     */
    private var pageJob: Job? = null

    // Загружаем указанную страницу
    fun fetchPage(slug: String) {
        // Reset synchronously before the request, so a previous Success or Error is not shown
        // while a new slug loads; the earlier request is cancelled, so its late reply is dropped.
        _pageState.value = PageState.Loading
        pageJob?.cancel()
        pageJob = viewModelScope.launch {
            try {
                val response = apiService.getBasicPage(slug)
                _pageState.value = PageState.Success(response)
            } catch (e: CancellationException) {
                // Rethrown so a cancelled request ends quietly instead of being shown as an Error.
                throw e
            } catch (e: Exception) {
                _pageState.value = PageState.Error("Не удалось загрузить страницу")
            }
        }
    }

    fun fetchStaff() {
        _staffState.value = StaffState.Loading
        viewModelScope.launch {
            try {
                val staff = apiService.getStaff()
                _staffState.value = StaffState.Success(staff)
            } catch (e: Exception) {
                _staffState.value = StaffState.Error("Не удалось загрузить список организаторов")
            }
        }
    }
}
