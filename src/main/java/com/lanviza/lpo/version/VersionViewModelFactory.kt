/*
 * Lets a ViewModelProvider build VersionViewModel, handing it the API service that RetrofitClient
 * gives for the factory's context.
 */
package com.lanviza.lpo.version

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.lanviza.lpo.network.RetrofitClient
import com.lanviza.lpo.ui.version.VersionViewModel

class VersionViewModelFactory(private val context: Context) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(VersionViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return VersionViewModel(RetrofitClient.getApiService(context)) as T
        }
        // A request for any other ViewModel class fails here instead of returning a wrong type.
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
