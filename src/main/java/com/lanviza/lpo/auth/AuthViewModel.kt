/*
 * Runs the authentication flows behind a single AuthState that observers read through authState.
 * Each action sets Loading, calls the API inside viewModelScope and finishes by writing exactly
 * one result state. Login and social login store the returned token through tokenManager before
 * publishing Success. Registration without activation chains into login, so the state passes
 * through Loading a second time. A 404 from social login becomes NeedsCompletion, whose fields
 * match register's socialProvider and socialId parameters.
 */
package com.lanviza.lpo.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.lanviza.lpo.LpoApiService
import com.lanviza.lpo.network.LoginRequest
import com.lanviza.lpo.network.RegisterRequest
import com.lanviza.lpo.network.ResetPasswordRequest
import com.lanviza.lpo.network.SocialLoginRequest
import com.lanviza.lpo.network.TokenManager

import java.io.IOException

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

import org.json.JSONObject

import retrofit2.HttpException

class AuthViewModel(
    private val apiService: LpoApiService,
    private val tokenManager: TokenManager
) : ViewModel() {

    /**
     * Only this class writes the flow. A StateFlow keeps just the latest value, so a collector
     * that is slow may never see a brief Loading.
     */
    private val _authState = MutableStateFlow<AuthState>(AuthState.Idle)
    val authState = _authState.asStateFlow()

    fun login(username: String, pass: String) {
        // Fails fast with no network call; whitespace-only input counts as blank.
        if (username.isBlank() || pass.isBlank()) {
            _authState.value = AuthState.Error("Заполните логин и пароль")
            return
        }
        _authState.value = AuthState.Loading
        viewModelScope.launch {
            try {
                val response = apiService.loginUser(LoginRequest(username, pass))
                // The token is stored before Success is emitted, so observers of Success run after
                // the save has returned.
                tokenManager.saveToken(response.token)
                _authState.value = AuthState.Success
            } catch (e: HttpException) {
                // Only 403 maps to wrong credentials; a 500, for example, shows the server-error
                // text ending in 500.
                val err = if (e.code() == 403) "Неверный логин или пароль" else "Ошибка сервера: ${e.code()}"
                _authState.value = AuthState.Error(err)
            } catch (e: IOException) {
                _authState.value = AuthState.Error("Проверьте подключение к интернету")
            } catch (e: Exception) {
                _authState.value = AuthState.Error("Неизвестная ошибка: ${e.localizedMessage}")
            }
        }
    }

    fun register(username: String, email: String, pass: String, firstName: String, lastName: String, socialProvider: String? = null, socialId: String? = null) {
        if (username.isBlank() || email.isBlank() || pass.isBlank() || firstName.isBlank() || lastName.isBlank()) {
            _authState.value = AuthState.Error("Заполните все поля")
            return
        }
        _authState.value = AuthState.Loading
        viewModelScope.launch {
            try {
                val req = RegisterRequest(username, email, pass, firstName, lastName, socialProvider, socialId)
                val response = apiService.registerUser(req)
                if (response.success) {
                    // requiresActivation is nullable, and == true treats null as false, so a null
                    // value leads to automatic login.
                    if (response.requiresActivation == true) {
                        _authState.value = AuthState.CheckEmail(response.message ?: "Проверьте почту для активации.")
                    } else {
                        // Reuses the same credentials; login repeats its blank check, which passes
                        // because register already checked every field.
                        login(username, pass)
                    }
                } else {
                    _authState.value = AuthState.Error(response.message ?: "Ошибка регистрации")
                }
            } catch (e: HttpException) {
                // Exceptions other than HttpException, including IOException, fall through to the
                // generic network message below.
                _authState.value = AuthState.Error(extractErrorMessage(e))
            } catch (e: Exception) {
                _authState.value = AuthState.Error("Ошибка сети")
            }
        }
    }

    fun resetPassword(loginOrEmail: String) {
        _authState.value = AuthState.Loading
        viewModelScope.launch {
            try {
                val response = apiService.requestPasswordReset(ResetPasswordRequest(loginOrEmail))
                if (response.success) {
                    _authState.value = AuthState.CheckEmail(response.message)
                } else {
                    _authState.value = AuthState.Error(response.message)
                }
            } catch (e: Exception) {
                _authState.value = AuthState.Error("Ошибка связи с сервером")
            }
        }
    }

    fun socialLogin(provider: String, token: String) {
        _authState.value = AuthState.Loading
        viewModelScope.launch {
            try {
                val response = apiService.socialLogin(SocialLoginRequest(provider, token))
                tokenManager.saveToken(response.token)
                _authState.value = AuthState.Success
            } catch (e: HttpException) {
                // При 404 переводим на дозаполнение профиля данными из ответа сервера
                if (e.code() == 404) {
                    try {
                        // A missing or empty error body makes JSONObject("") throw, which lands in
                        // the inner catch.
                        val errorJson = JSONObject(e.response()?.errorBody()?.string() ?: "")
                        val data = errorJson.optJSONObject("data")
                        // optString returns "" for a missing key, so provider is used only when
                        // "data" itself is absent; if data exists without social_provider, prov
                        // becomes "".
                        val prov = data?.optString("social_provider") ?: provider
                        val sId = data?.optString("social_id") ?: ""
                        val fName = data?.optString("first_name") ?: ""
                        val lName = data?.optString("last_name") ?: ""
                        val email = data?.optString("email") ?: ""

                        _authState.value = AuthState.NeedsCompletion(prov, sId, fName, lName, email)
                    } catch(ex: Exception) {
                        _authState.value = AuthState.Error("Ошибка чтения данных профиля")
                    }
                } else {
                    _authState.value = AuthState.Error(extractErrorMessage(e))
                }
            } catch (e: Exception) {
                // Also catches IOException and anything thrown by saveToken after a successful
                // response.
                _authState.value = AuthState.Error("Ошибка связи с сервером")
            }
        }
    }

    fun resetState() { _authState.value = AuthState.Idle }

    /**
     * Reading errorBody().string() consumes the body, so each exception's body can be parsed only
     * once. If the JSON has no "message" key, the first fallback text is returned; if the body is
     * not JSON, the second is.
     */
    private fun extractErrorMessage(e: HttpException): String {
        return try {
            val errorJson = JSONObject(e.response()?.errorBody()?.string() ?: "")
            errorJson.optString("message", "Произошла ошибка")
        } catch (ex: Exception) {
            "Неизвестная ошибка сервера"
        }
    }
}
