/*
 * Gates the app's content on a version check. It collects the view model's versionState and,
 * depending on the state, shows a loading spinner, a full-screen update block, the normal content
 * with a dismissible update dialog, or just the content. Each update action opens the config's
 * RuStore or APK URL through an external VIEW intent. On the blocking screen, a ticket held by a
 * TicketCacheManager (kept for the composable's lifetime) can still be shown as a QR sheet.
 * Nothing here changes versionState; the screen switches only when the view model emits a new
 * state.
 */
package com.lanviza.lpo.ui.version

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Update
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.lanviza.lpo.data.TicketCacheManager
import com.lanviza.lpo.ui.account.TicketQrSheet
import com.lanviza.lpo.ui.theme.LpoAccent
import com.lanviza.lpo.ui.theme.LpoBackground

/**
 * content() is composed only in the SoftUpdate, UpToDate and Error branches, so Loading and
 * HardUpdate replace the app entirely.
 */
@Composable
fun VersionCheckWrapper(viewModel: VersionViewModel, content: @Composable () -> Unit) {
    val context = LocalContext.current

    // ЕДИНЫЙ МЕНЕДЖЕР БИЛЕТА
    val manager = remember { TicketCacheManager(context) }

    // Collecting as state recomposes this wrapper whenever the view model publishes a new version
    // state, which moves the UI between branches.
    val versionState by viewModel.versionState.collectAsState()
    var showDialog by remember { mutableStateOf(false) }


    // Controls the QR sheet on the hard-update screen; remember keeps it across recompositions,
    // but it resets if the wrapper leaves composition.
    var showQrSheet by remember { mutableStateOf(false) }

    // Builds an ACTION_VIEW intent for the given URL; FLAG_ACTIVITY_NEW_TASK lets it start from a
    // context that may not be an Activity.
    fun openUrl(url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
        // Any failure to start, such as no installed app able to handle the URL, is swallowed, so
        // the button simply does nothing.
        try { context.startActivity(intent) } catch (_: Exception) { }
    }

    // Binding to a local val lets each branch read state.config through the smart cast.
    when (val state = versionState) {
        is AppVersionState.Loading -> {
            // Splash Screen (Загрузка)
            Box(Modifier.fillMaxSize().background(LpoBackground), Alignment.Center) {
                CircularProgressIndicator(color = LpoAccent)
            }
        }

        is AppVersionState.HardUpdate -> {
            //ЭКРАН БЛОКИРОВКИ (HARD UPDATE) С КНОПКОЙ QR
            Column(
                modifier = Modifier.fillMaxSize().background(LpoBackground).padding(24.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Icon(Icons.Default.Update, null, Modifier.size(80.dp), tint = LpoAccent)
                Spacer(Modifier.height(24.dp))

                Text("Приложение устарело", color = Color.Black, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineLarge)
                Spacer(Modifier.height(16.dp))

                // The version name comes from the config carried by HardUpdate, so the message
                // names whatever latest version that config holds.
                val text = "Текущая версия больше не поддерживается. Чтобы продолжить использование функций, пожалуйста, установите обновление до версии ${state.config.latest_version_name}"

                Text(text, color = Color.DarkGray, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyMedium)
                Spacer(Modifier.height(32.dp))

                Button(
                    onClick = { openUrl(state.config.rustore_url) },
                    modifier = Modifier.fillMaxWidth().height(50.dp),
                    shape = MaterialTheme.shapes.medium,
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF005BFF))
                ) { Text("Обновить из RuStore", color = Color.Black, fontWeight = FontWeight.Bold) }
                Spacer(Modifier.height(12.dp))

                Button(
                    onClick = { openUrl(state.config.apk_url) },
                    modifier = Modifier.fillMaxWidth().height(50.dp),
                    shape = MaterialTheme.shapes.medium,
                    colors = ButtonDefaults.buttonColors(containerColor = LpoAccent)
                ) { Text("Скачать APK", color = Color.Black, fontWeight = FontWeight.Bold) }
                Spacer(Modifier.height(12.dp))

                // ЕСЛИ БИЛЕТ ЕСТЬ В ПАМЯТИ — показываем кнопку QR под обновлением
                if (manager.hasTicket()) {
                    Spacer(Modifier.height(16.dp))
                    OutlinedButton(
                        onClick = { showQrSheet = true },
                        modifier = Modifier.fillMaxWidth().height(48.dp),
                        colors = ButtonDefaults.outlinedButtonColors(contentColor = LpoAccent),
                        border = BorderStroke(1.dp, LpoAccent)
                    ) { Text("Проверить баланс / Показать QR") }
                }

                if (showQrSheet) {
                    // A null QR payload is passed on as an empty string rather than skipping the
                    // sheet.
                    val qrString = manager.getQrData() ?: ""
                    // The sheet's dismiss callback clears the flag, which removes the sheet from
                    // composition.
                    TicketQrSheet(qrString) { showQrSheet = false }
                }
            }
        }

        is AppVersionState.SoftUpdate -> {
            // Remembered inside this branch, so the flag starts true each time the state becomes
            // SoftUpdate afresh; dismissing hides the dialog only while this branch stays
            // composed.
            var showSoftUpdateDialog by remember { mutableStateOf(true) }
            // Content is drawn first so the dialog overlays a usable app instead of replacing it.
            content()
            if (showSoftUpdateDialog) {
                AlertDialog(
                    onDismissRequest = { showSoftUpdateDialog = false },
                    containerColor = Color.White,
                    title = { Text("Доступно обновление") },
                    text = { Text("Вышла новая версия приложения ЛПО (${state.config.latest_version_name}). Рекомендуем обновить его для стабильной работы.") },
                    confirmButton = {
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                                // Both buttons only open a URL and leave the dialog showing; only
                                // onDismissRequest and "Позже" hide it.
                                TextButton(onClick = { openUrl(state.config.apk_url) }) { Text("Скачать apk") }
                            TextButton(onClick = { openUrl(state.config.rustore_url) }) { Text("Обновить") }
                        }

                    },
                    dismissButton = { TextButton(onClick = { showSoftUpdateDialog = false }) { Text("Позже") } }
                )
            }
        }

        is AppVersionState.UpToDate, is AppVersionState.Error -> {
            // A failed check is handled exactly like an up-to-date one, so an error never blocks
            // the user.
            content()
        }
    }
}
