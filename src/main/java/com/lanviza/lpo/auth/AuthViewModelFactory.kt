/*
 * Builds AuthViewModel instances for ViewModelProvider. Each instance gets an API service and a
 * TokenManager, both created from the Context given here.
 */
package com.lanviza.lpo.auth

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.lanviza.lpo.network.RetrofitClient
import com.lanviza.lpo.network.TokenManager

class AuthViewModelFactory(private val context: Context) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Any other requested class fails with IllegalArgumentException.
        if (modelClass.isAssignableFrom(AuthViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return AuthViewModel(RetrofitClient.getApiService(context), TokenManager(context)) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
