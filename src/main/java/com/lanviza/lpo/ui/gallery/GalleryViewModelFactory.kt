/*
 * Creates GalleryViewModel for a ViewModelProvider, giving it the API service that RetrofitClient
 * returns for the stored context. Any other requested class throws IllegalArgumentException.
 */
package com.lanviza.lpo.ui.gallery

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.lanviza.lpo.network.RetrofitClient

class GalleryViewModelFactory(private val context: Context) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Passes for GalleryViewModel or any of its supertypes, including ViewModel.
        if (modelClass.isAssignableFrom(GalleryViewModel::class.java)) {
            val apiService = RetrofitClient.getApiService(context)
            @Suppress("UNCHECKED_CAST")
            return GalleryViewModel(apiService) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
