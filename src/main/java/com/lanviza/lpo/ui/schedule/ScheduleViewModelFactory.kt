/*
 * Lets ViewModelProvider create a ScheduleViewModel wired to RetrofitClient's API service for the
 * given context; any other class is rejected.
 */
package com.lanviza.lpo.ui.schedule

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.lanviza.lpo.network.RetrofitClient

class ScheduleViewModelFactory(private val context: Context) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // This is true when modelClass is ScheduleViewModel or one of its supertypes, so the cast
        // to T holds.
        if (modelClass.isAssignableFrom(ScheduleViewModel::class.java)) {
            val apiService = RetrofitClient.getApiService(context)
            return ScheduleViewModel(apiService) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
