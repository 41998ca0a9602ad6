/*
 * Builds InfoViewModel for a ViewModelProvider, getting its LpoApiService from RetrofitClient with
 * the given Context; any other requested class throws IllegalArgumentException.
 */
package com.lanviza.lpo.ui.info

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.lanviza.lpo.network.RetrofitClient

class InfoViewModelFactory(private val context: Context) : ViewModelProvider.Factory {
    /**
     * The cast holds because that branch runs only when modelClass can accept an InfoViewModel.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return if (modelClass.isAssignableFrom(InfoViewModel::class.java)) {
            val apiService = RetrofitClient.getApiService(context)
            InfoViewModel(apiService) as T
        } else {
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
