/*
 * Builds HomeViewModel for ViewModelProvider, supplying the API service it needs.
 */
package com.lanviza.lpo.ui.home

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.lanviza.lpo.network.RetrofitClient

class HomeViewModelFactory(private val context: Context) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Creates the service only for HomeViewModel.
        if (modelClass.isAssignableFrom(HomeViewModel::class.java)) {
            // A new service is requested on every create call, using the context the factory was
            // built with.
            val apiService = RetrofitClient.getApiService(context)
            @Suppress("UNCHECKED_CAST")
            return HomeViewModel(apiService) as T
        }
        // Any other class is rejected here.
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
