package com.lanviza.lpo.ui.info

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lanviza.lpo.LpoApiService
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class InfoViewModel(
    private val apiService: LpoApiService
) : ViewModel() {

    /**
     * Starts as Loading, so collectors show loading until the first fetchPage result arrives.
     */
    private val _pageState = MutableStateFlow<PageState>(PageState.Loading)
    val pageState: StateFlow<PageState> = _pageState.asStateFlow()

    private val _staffState = MutableStateFlow<StaffState>(StaffState.Loading)
    val staffState: StateFlow<StaffState> = _staffState.asStateFlow()

    // Загружаем указанную страницу
    fun fetchPage(slug: String) {
        // Reset synchronously before the request, so a previous Success or Error is not shown
        // while a new slug loads.
        _pageState.value = PageState.Loading
        viewModelScope.launch {
            try {
                val response = apiService.getBasicPage(slug)
                _pageState.value = PageState.Success(response)
            } catch (e: Exception) {
                // Every failure maps to one fixed message; the exception detail is not kept.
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
