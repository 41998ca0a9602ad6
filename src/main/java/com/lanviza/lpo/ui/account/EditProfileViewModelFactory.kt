/*
 * Builds EditProfileViewModel for ViewModelProvider, creating its API service and TokenManager
 * from the given Context.
 */
package com.lanviza.lpo.ui.account

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.lanviza.lpo.network.RetrofitClient
import com.lanviza.lpo.network.TokenManager

class EditProfileViewModelFactory(private val context: Context) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Also passes when the requested class is a supertype of EditProfileViewModel.
        if (modelClass.isAssignableFrom(EditProfileViewModel::class.java)) {
            return EditProfileViewModel(
                apiService = RetrofitClient.getApiService(context),
                tokenManager = TokenManager(context)
            ) as T
        }
        // Any other requested class is rejected rather than built.
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
