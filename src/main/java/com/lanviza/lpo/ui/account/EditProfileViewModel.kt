/*
 * Runs the profile screen's account-editing actions and reports how they end through one
 * observable state. Each user action sets Loading at once, runs its server call in viewModelScope,
 * then writes Success or Error based on the response's success flag or on a thrown exception. All
 * of these actions share the single editState, so a later call overwrites the result of an earlier
 * one. The push-token sync never touches editState. Account deletion clears the stored token
 * before reporting success, and resetState puts the flow back to Idle.
 */
package com.lanviza.lpo.ui.account

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.google.firebase.messaging.FirebaseMessaging
import com.lanviza.lpo.LpoApiService
import com.lanviza.lpo.network.DeleteAccountRequest
import com.lanviza.lpo.network.PasswordUpdateRequest
import com.lanviza.lpo.network.ProfileUpdateRequest
import com.lanviza.lpo.network.SocialLinkRequest
import com.lanviza.lpo.network.SocialUnlinkRequest
import com.lanviza.lpo.network.TokenManager

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class EditProfileViewModel(
    internal val apiService: LpoApiService,
    private val tokenManager: TokenManager
) : ViewModel() {

    /**
     * Private mutable backing field; observers get only the read-only editState view, so only this
     * class can change the state.
     */
    private val _editState = MutableStateFlow<EditState>(EditState.Idle)
    val editState: StateFlow<EditState> = _editState.asStateFlow()

    // ОБНОВЛЕНИЕ ДАННЫХ ПРОФИЛЯ
    fun updateProfileData(request: ProfileUpdateRequest) {
        // Set before launching, so the screen shows Loading right away instead of after the
        // coroutine starts.
        _editState.value = EditState.Loading
        viewModelScope.launch {
            try {
                val response = apiService.updateProfileData(request)
                if (response.success) {
                    _editState.value = EditState.Success("Профиль успешно обновлен")
                } else {
                    // When the server refuses, its own message is passed through unchanged.
                    _editState.value = EditState.Error(response.message)
                }
            } catch (e: Exception) {
                // Any exception, not only a lost connection, ends here with this fixed text.
                _editState.value = EditState.Error("Ошибка соединения с сервером")
            }
        }
    }

    // СМЕНА ПАРОЛЯ
    fun updatePassword(request: PasswordUpdateRequest) {
        _editState.value = EditState.Loading
        viewModelScope.launch {
            try {
                val response = apiService.updatePassword(request)
                if (response.success) {
                    _editState.value = EditState.Success("Пароль изменен")
                } else {
                    _editState.value = EditState.Error(response.message)
                }
            } catch (e: Exception) {
                // Every thrown exception gets this current-password text, whatever its cause,
                // while a refusal reported in the response uses the server's message instead.
                _editState.value = EditState.Error("Ошибка: проверьте правильность текущего пароля")
            }
        }
    }

    // ПРИВЯЗКА СОЦСЕТЕЙ
    fun linkSocialAccount(provider: String, accessToken: String) {
        _editState.value = EditState.Loading
        viewModelScope.launch {
            try {
                val request = SocialLinkRequest(provider = provider, access_token = accessToken)
                val response = apiService.linkSocialAccount(request)
                if (response.success) {
                    // Unlike the other actions, the success text here comes from the server.
                    _editState.value = EditState.Success(response.message)
                } else {
                    _editState.value = EditState.Error(response.message)
                }
            } catch (e: Exception) {
                _editState.value = EditState.Error("Ошибка связи с сервером при привязке аккаунта")
            }
        }
    }

    // ОТВЯЗКА СОЦСЕТЕЙ
    fun unlinkSocialAccount(provider: String) {
        _editState.value = EditState.Loading
        viewModelScope.launch {
            try {
                val request = SocialUnlinkRequest(provider = provider)
                val response = apiService.unlinkSocialAccount(request)
                if (response.success) {
                    _editState.value = EditState.Success("Аккаунт успешно отвязан!")
                } else {
                    _editState.value = EditState.Error(response.message)
                }
            } catch (e: Exception) {
                _editState.value = EditState.Error("Ошибка связи с сервером при отвязке")
            }
        }
    }

    // СИНХРОНИЗАЦИЯ FIREBASE FCM ТОКЕНА С СЕРВЕРОМ
    fun updateFcmTokenOnServer(isEnabled: Boolean) {
        // Disabling returns early and never asks Firebase for a token.
        if (!isEnabled) {
            // Сообщаем серверу об очистке токена и удаляем его локально
            viewModelScope.launch {
                try {
                    apiService.updateFcmToken("")
                    FirebaseMessaging.getInstance().deleteToken()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return
        }

        // Firebase returns the token through a task callback; a failed task sends nothing, and
        // neither outcome is reported through editState.
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (!task.isSuccessful) return@addOnCompleteListener

            val fcmToken = task.result
            viewModelScope.launch {
                try {
                    apiService.updateFcmToken(fcmToken)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    // УДАЛЕНИЕ АККАУНТА
    fun deleteAccount(password: String) {
        _editState.value = EditState.Loading
        viewModelScope.launch {
            try {
                val response = apiService.deleteAccount(DeleteAccountRequest(password))
                if (response.success) {
                    // The saved token goes first, so the signed-out screens no longer send it.
                    tokenManager.clearToken()
                    // isDeleted = true lets the observer tell a deletion apart from other
                    // successes; a null server message falls back to the default text.
                    _editState.value = EditState.Success(response.message ?: "Аккаунт удален", isDeleted = true)
                } else {
                    _editState.value = EditState.Error(response.message ?: "Не удалось удалить аккаунт")
                }
            } catch (e: Exception) {
                _editState.value = EditState.Error("Ошибка: проверьте правильность пароля")
            }
        }
    }

    /**
     * Nothing else in this class clears a finished Success or Error, so this is the only way back
     * to Idle.
     */
    fun resetState() {
        _editState.value = EditState.Idle
    }
}
