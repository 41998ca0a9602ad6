/*
 * Creates BarViewModel for ViewModelProvider, wiring in the LpoApiService that RetrofitClient
 * gives for the context; any other class throws.
 */
package com.lanviza.lpo.ui.bar

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.lanviza.lpo.LpoApiService
import com.lanviza.lpo.network.RetrofitClient

class BarViewModelFactory(private val context: Context) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(BarViewModel::class.java)) {
            val api: LpoApiService = RetrofitClient.getApiService(context)
            // The cast holds because modelClass is BarViewModel or one of its supertypes.
            @Suppress("UNCHECKED_CAST")
            return BarViewModel(api) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
