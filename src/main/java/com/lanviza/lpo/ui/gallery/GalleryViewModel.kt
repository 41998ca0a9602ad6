/*
 * Keeps the gallery's state as a read-only StateFlow that starts at Loading and starts a fetch as
 * soon as the view model is created. Each fetchGallery call posts Loading, then launches a request
 * in viewModelScope. It posts Success with the album list, or Error with a fixed message if the
 * request throws.
 */
package com.lanviza.lpo.ui.gallery

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lanviza.lpo.LpoApiService
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class GalleryViewModel(private val apiService: LpoApiService) : ViewModel() {
    private val _galleryState = MutableStateFlow<GalleryState>(GalleryState.Loading)
    val galleryState = _galleryState.asStateFlow()

    init {
        fetchGallery()
    }

    fun fetchGallery() {
        // Setting Loading before launching makes a retry from the error screen show the spinner
        // again.
        _galleryState.value = GalleryState.Loading
        viewModelScope.launch {
            try {
                val albums = apiService.getGallery()
                _galleryState.value = GalleryState.Success(albums)
            } catch (e: Exception) {
                _galleryState.value = GalleryState.Error("Не удалось загрузить галерею")
            }
        }
    }
}
