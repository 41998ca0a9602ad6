/*
 * Builds SingleEventViewModel instances for a ViewModelProvider. Each new instance gets the API
 * service that RetrofitClient returns for the stored context, and any other requested class throws
 * IllegalArgumentException.
 */
package com.lanviza.lpo.ui.event

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.lanviza.lpo.network.RetrofitClient

class SingleEventViewModelFactory(private val context: Context) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom passes when the requested class is SingleEventViewModel or one of its
        // supertypes, such as ViewModel itself.
        if (modelClass.isAssignableFrom(SingleEventViewModel::class.java)) {
            val apiService = RetrofitClient.getApiService(context)
            @Suppress("UNCHECKED_CAST")
            return SingleEventViewModel(apiService) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
