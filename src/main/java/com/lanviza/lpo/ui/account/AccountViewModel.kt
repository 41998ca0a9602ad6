/*
 * Loads the user's profile into a state flow that the UI observes, and starts that load as soon as
 * the view model is created. Each profile load checks the locally cached ticket against the
 * server's event status, then sends the device's push token to the server. Avatar uploads start
 * only from a loaded profile, and each failure path restores that earlier profile. Logout clears
 * the stored token and the cached ticket but leaves the state flow as it was.
 */
package com.lanviza.lpo.ui.account

import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.firebase.messaging.FirebaseMessaging
import com.lanviza.lpo.LpoApiService
import com.lanviza.lpo.data.TicketCacheManager
import com.lanviza.lpo.network.TokenManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

class AccountViewModel(
    private val apiService: LpoApiService,
    private val tokenManager: TokenManager,
    private val cacheManager: TicketCacheManager
) : ViewModel() {

    /**
     * Only this class writes the state; consumers get the read-only view below, which stays
     * Loading until the first fetch settles.
     */
    private val _accountState = MutableStateFlow<AccountState>(AccountState.Loading)
    val accountState: StateFlow<AccountState> = _accountState.asStateFlow()

    init {
        fetchProfile()
    }

    fun fetchProfile() {
        _accountState.value = AccountState.Loading
        viewModelScope.launch {
            try {
                val response = apiService.getUserProfile()
                val currentCachedQr = cacheManager.getQrData()

                // Keep the locally cached ticket in sync with the server's event status
                val eventStatus = response.eventStatus
                // A ticket counts only when the status exists, hasTicket is true and the QR text
                // is non-blank. For example, hasTicket true with a blank QR goes to the else
                // branch and clears any cached ticket.
                if (eventStatus != null && eventStatus.hasTicket && !eventStatus.ticketQrData.isNullOrBlank()) {
                    // The ticket is saved only when the QR value has changed, so the cache is not
                    // rewritten on every refresh with the same ticket.
                    if (eventStatus.ticketQrData != currentCachedQr) {
                        cacheManager.saveTicket(eventStatus.ticketQrData, eventStatus.eventName)
                    }
                } else {
                    if (currentCachedQr != null) {
                        cacheManager.clearCache()
                    }
                }

                // Success is set before the push-token step, which runs on its own, so the profile
                // shows without waiting for it.
                _accountState.value = AccountState.Success(response)

                updateFcmTokenOnServer()
            } catch (e: Exception) {
                // An exception from the profile request or from any cache call ends up here and
                // replaces the state with one fixed error message.
                _accountState.value = AccountState.Error("Не удалось загрузить профиль. Возможно, токен устарел или нет подключения к интернету.")
            }
        }
    }

    /**
     * Asks Firebase for the current messaging token and, on success, starts a coroutine to
     * register it. A failure at either step is dropped and does not change the state flow.
     */
    private fun updateFcmTokenOnServer() {
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (!task.isSuccessful) return@addOnCompleteListener
            val token = task.result

            viewModelScope.launch {
                try {
                    val response = apiService.updateFcmToken(token!!)
                    if (response.success) {
                        println("FCM токен успешно привязан к аккаунту")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * accountState keeps its last value after this call.
     */
    fun logout() {
        tokenManager.clearToken()
        cacheManager.clearCache()
    }

    /**
     * Nothing happens unless a profile is loaded, because the earlier Success is needed both to
     * restore on failure and to copy the new avatar URL into.
     */
    fun uploadAvatar(context: Context, uri: Uri) {
        val currentState = _accountState.value
        if (currentState is AccountState.Success) {
            _accountState.value = AccountState.Loading
            viewModelScope.launch {
                try {
                    // If the resolver returns no stream, the earlier state is restored and the
                    // coroutine ends without sending a request.
                    val bytes = context.contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: run {
                        _accountState.value = currentState
                        return@launch
                    }
                    val requestFile = bytes.toRequestBody("image/jpeg".toMediaTypeOrNull())
                    // The file name includes the current time in milliseconds, so each upload gets
                    // a different name. The bytes are labeled JPEG whatever the source format.
                    val body = MultipartBody.Part.createFormData("avatar", "avatar_${System.currentTimeMillis()}.jpg", requestFile)

                    val response = apiService.uploadAvatarMultipart(body)

                    if (response.success && response.new_avatar_url != null) {
                        // Only avatarUrl changes; the rest of the profile is kept as it was before
                        // the upload.
                        val updatedProfile = currentState.profile.copy(avatarUrl = response.new_avatar_url)
                        _accountState.value = AccountState.Success(updatedProfile)
                    } else {
                        _accountState.value = currentState
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    _accountState.value = currentState
                }
            }
        }
    }
}
