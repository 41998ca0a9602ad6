/*
 * Loads a dashboard's profile, event and stories through an API service into one StateFlow of UI
 * state, and sends one-off toasts and payment links through a SharedFlow. setApiService must run
 * before any load or action, because while the service is null every safe call returns null and
 * each action takes its non-success path. The payment check, the cancel and a successful event
 * application each re-run fetchDashboardData so the screen shows the server's new status. Each
 * load also syncs the local ticket cache with the ticket QR data in the freshly loaded profile.
 */
package com.lanviza.lpo.ui.dashboard

import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lanviza.lpo.LpoApiService
import com.lanviza.lpo.data.TicketCacheManager
import com.lanviza.lpo.network.PaymentActionRequest
import com.lanviza.lpo.network.SingleEventResponse
import com.lanviza.lpo.network.StoryModel
import com.lanviza.lpo.network.UserProfileResponse
import java.io.IOException
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

class DashboardViewModel : ViewModel() {
    /**
     * Every update replaces the whole value with a copy, so collectors of uiState always see one
     * consistent snapshot.
     */
    private val _uiState = MutableStateFlow(DashboardUiState())
    val uiState: StateFlow<DashboardUiState> = _uiState

    /**
     * Set at most once, through setApiService.
     */
    private var apiService: LpoApiService? = null

    // Одноразовые события (тосты и открытие ссылки оплаты)
    private val _uiEvent = MutableSharedFlow<DashboardUiEvent>()
    val uiEvent: SharedFlow<DashboardUiEvent> = _uiEvent.asSharedFlow()

    fun setApiService(service: LpoApiService) {
        // Only the first service is kept; later calls are ignored even if they pass a different
        // instance.
        if (apiService == null) {
            apiService = service
        }
    }

    // Загрузка данных с кэшированием
    fun fetchDashboardData(activeEventSlug: String, context: Context) {
        // A new cache manager is built from the given context on each call.
        val cacheManager = TicketCacheManager(context)

        viewModelScope.launch {
            // Clears the previous offline flag and error before the three requests run one after
            // another.
            _uiState.value = _uiState.value.copy(isLoading = true, isOffline = false, error = null)

            var profData: UserProfileResponse? = null
            var errMsg: String? = null
            var evData: SingleEventResponse? = null
            var storiesData: List<StoryModel>? = null
            // Set when any of the three requests throws IOException; other exceptions only
            // contribute a message.
            var isTotalFailure = false

            // Сетевая ошибка (IOException) считается сбоем, прочие ошибки дают только текст сообщения

            // 1. Грузим профиль
            try {
                profData = apiService?.getUserProfile()
            } catch (e: IOException) {
                isTotalFailure = true
            } catch (e: Exception) {
                errMsg = e.localizedMessage
            }

            // 2. Грузим ивент
            try {
                // A blank slug skips the request entirely, leaving evData null without any error.
                if (activeEventSlug.isNotBlank()) {
                    evData = apiService?.getSingleEvent(activeEventSlug)
                }
            } catch (e: IOException) {
                isTotalFailure = true
            } catch (e: Exception) {
                // Only the first non-network message is kept, so a profile error outranks event
                // and stories errors.
                if (errMsg == null) errMsg = e.localizedMessage
            }

            // 3. Грузим истории
            try {
                // A null service yields an empty list rather than null.
                storiesData = apiService?.getStories() ?: emptyList()
            } catch (e: IOException) {
                isTotalFailure = true
                storiesData = emptyList()
            } catch (e: Exception) {
                if (errMsg == null) errMsg = e.localizedMessage
                storiesData = emptyList()
            }

            storiesData = storiesData ?: emptyList()

            // Если всё упало в ноль
            if (isTotalFailure && profData == null && evData == null && storiesData.isEmpty()) {
                // Offline is shown only when there was a network failure and nothing at all
                // arrived. For example, a profile IOException, a blank slug and a stories
                // IOException give offline. A loaded profile with failed stories instead continues
                // with partial data.
                _uiState.value = _uiState.value.copy(isLoading = false, isOffline = true)
                return@launch
            }

            // 4. Сверяем локальный кэш билета со свежими данными
            if (profData != null) {
                // The cache is reconciled only when a profile arrived, so a failed profile load
                // leaves any saved ticket untouched.
                val cachedQr = cacheManager.getQrData()
                val realQr = profData.eventStatus?.ticketQrData
                val hasTicket = profData.eventStatus?.hasTicket == true

                // A ticket is saved only when the profile reports one with non-blank QR data that
                // differs from the cache. If the profile reports no ticket or blank QR data, any
                // cached ticket is cleared.
                if (hasTicket && !realQr.isNullOrBlank()) {
                    if (profData.eventStatus?.ticketQrData != cachedQr) {
                        cacheManager.saveTicket(
                            profData.eventStatus?.ticketQrData!!,
                            profData.eventStatus?.eventName!!
                        )
                    }
                } else if (cachedQr != null) {
                    cacheManager.clearCache()
                }
            }

            // Успешно отдаем данные на UI
            val currentState = _uiState.value
            // Null results fall back to the previous values, and empty stories keep the old list,
            // so a failed request does not wipe what is already on screen. The error field is
            // replaced outright, so a clean load clears an earlier message.
            _uiState.value = currentState.copy(
                isLoading = false,
                isOffline = false,
                profile = profData ?: currentState.profile,
                event = evData ?: currentState.event,
                stories = if (storiesData.isNullOrEmpty()) currentState.stories else storiesData,
                error = errMsg
            )
        }
    }

    // ЛОГИКА ОПЛАТЫ

    fun initPayment(amount: Double) {
        viewModelScope.launch {
            try {
                val req = PaymentActionRequest(action = "init", amount = amount)
                val response = apiService?.handlePaymentAction(req)

                // A successful response without a confirmation URL is treated like a failure.
                if (response?.success == true && response.confirmationUrl != null) {
                    // Событие провоцирует открытие страницы оплаты
                    _uiEvent.emit(DashboardUiEvent.OpenPaymentUrl(response.confirmationUrl))
                } else {
                    // Безопасно достаем String если сервер не прислал ссылок
                    val errText = response?.message ?: "Ошибка генерации платежа"
                    _uiEvent.emit(DashboardUiEvent.ShowToast(errText))
                }
            } catch (e: Exception) {
                // Catches network and server exceptions alike and reports both as a network error.
                _uiEvent.emit(DashboardUiEvent.ShowToast("Ошибка сети: ${e.localizedMessage}"))
            }
        }
    }

    fun checkPayment(activeEventSlug: String, context: Context) {
        viewModelScope.launch {
            try {
                val req = PaymentActionRequest(action = "check")
                // fetchDashboardData starts its own coroutine and returns at once, so the refresh
                // runs whatever the response was. The toast may therefore appear before the
                // refresh finishes.
                val response = apiService?.handlePaymentAction(req)

                // Обновляем дашборд чтобы ожил билет или сменился статус в UI
                fetchDashboardData(activeEventSlug, context)

                if (response?.success == true) {
                    val resText = response.message ?: "Статус оплаты обновлен"
                    _uiEvent.emit(DashboardUiEvent.ShowToast(resText))
                }
            } catch (e: Exception) {
                _uiEvent.emit(DashboardUiEvent.ShowToast("Ошибка проверки"))
            }
        }
    }

    fun cancelPayment(activeEventSlug: String, context: Context) {
        viewModelScope.launch {
            try {
                val req = PaymentActionRequest(action = "cancel")
                val response = apiService?.handlePaymentAction(req)
                // The cancel toast is shown even when the response is null or reports no success.
                val msg = response?.message ?: "Платеж отменен"
                _uiEvent.emit(DashboardUiEvent.ShowToast(msg))

                // The refresh starts only after the toast has been emitted.
                fetchDashboardData(activeEventSlug, context)
            } catch (e: Exception) {
                _uiEvent.emit(DashboardUiEvent.ShowToast("Ошибка отмены"))
            }
        }
    }

    // Отправка заявки на ивент с фотографиями
    fun applyForEvent(ticketId: Int, photoUris: List<Uri>, activeEventSlug: String, context: Context) {
        viewModelScope.launch {
            try {
                // The ticket id is sent as a plain-text multipart field.
                val reqBody = ticketId.toString().toRequestBody("text/plain".toMediaTypeOrNull())

                val multipartList = mutableListOf<MultipartBody.Part>()
                photoUris.forEach { uri ->
                    val imgBytes = context.contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: return@forEach
                    val imgBody = imgBytes.toRequestBody("image/*".toMediaTypeOrNull())
                    // All photos share the same array-style field name, and each file name is made
                    // from the current time in milliseconds.
                    val part = MultipartBody.Part.createFormData(
                        "fursuit_photos[]",
                        "photo_${System.currentTimeMillis()}.jpg",
                        imgBody
                    )
                    multipartList.add(part)
                }

                val response = apiService?.applyForEvent(reqBody, multipartList)
                if (response?.success == true) {
                    val sText = response.message ?: "Заявка успешно отправлена!"
                    _uiEvent.emit(DashboardUiEvent.ShowToast(sText))

                    // Обновляем UI
                    fetchDashboardData(activeEventSlug, context)
                } else {
                    // When the response is null, the message interpolates as the text "null".
                    _uiEvent.emit(DashboardUiEvent.ShowToast("Ошибка: ${response?.message}"))
                }
            } catch (e: Exception) {
                _uiEvent.emit(DashboardUiEvent.ShowToast("Сбой сети: ${e.localizedMessage}"))
            }
        }
    }
}
