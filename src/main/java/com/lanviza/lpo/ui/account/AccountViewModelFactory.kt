/*
 * Builds AccountViewModel with an API service, a token manager and a ticket cache, all created
 * from the context given to the factory. Asking for any other class makes create throw
 * IllegalArgumentException.
 */
package com.lanviza.lpo.ui.account

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.lanviza.lpo.data.TicketCacheManager
import com.lanviza.lpo.network.RetrofitClient
import com.lanviza.lpo.network.TokenManager

class AccountViewModelFactory(private val context: Context) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(AccountViewModel::class.java)) {
            val apiService = RetrofitClient.getApiService(context)
            val tokenManager = TokenManager(context)
            val cacheManager = TicketCacheManager(context)
            // The cast holds because the isAssignableFrom check above confirmed that T accepts an
            // AccountViewModel.
            @Suppress("UNCHECKED_CAST")
            return AccountViewModel(apiService, tokenManager, cacheManager) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
