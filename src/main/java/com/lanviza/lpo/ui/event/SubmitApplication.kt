/*
 * Builds a multipart application from a ticket id and photos read through content URIs, sends it,
 * and reports the outcome through two shared Compose states. On success it also has the view model
 * reload the event by slug. Any exception thrown while reading or sending becomes a
 * network-failure message.
 */
package com.lanviza.lpo.ui.event

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.lanviza.lpo.network.RetrofitClient
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

suspend fun submitApplication(
    ticketId: Int,
    photoUris: List<Uri>,
    context: Context,
    viewModel: SingleEventViewModel,
    slug: String,
    notificationMessage: MutableState<String>,
    showNotification: MutableState<Boolean>
) {
    try {
        // The ticket id is sent as a plain-text form part.
        val ticketPart = ticketId.toString().toRequestBody("text/plain".toMediaTypeOrNull())
        // Photos whose stream cannot be opened are skipped
        val photoParts = photoUris.mapNotNull { uri ->
            val bytes = context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
            bytes?.let {
                val reqFile = it.toRequestBody("image/*".toMediaTypeOrNull())
                // Every photo uses the same bracketed field name, so the photos form one array
                // field on the server.
                MultipartBody.Part.createFormData(
                    "fursuit_photos[]",
                    "photo_" + System.currentTimeMillis() + ".jpg",
                    reqFile
                )
            }
        }

        val apiService = RetrofitClient.getApiService(context)
        val response = apiService.applyForEvent(ticketPart, photoParts)
        if (response.success) {
            notificationMessage.value = response.message ?: "Заявка успешно отправлена!"
            showNotification.value = true
            // The event is fetched again so the screen shows its state after the application.
            viewModel.fetchEvent(slug)
        } else {
            notificationMessage.value = "Ошибка: " + response.message
            showNotification.value = true
        }
    } catch (e: Exception) {
        notificationMessage.value = "Сбой сети: " + e.localizedMessage
        showNotification.value = true
    }
}
