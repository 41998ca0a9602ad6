package com.lanviza.lpo

import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.activity.enableEdgeToEdge
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen

import com.lanviza.lpo.data.NotificationCacheManager
import com.lanviza.lpo.data.NotificationItem
import com.lanviza.lpo.ui.splash.AnimatedSplashScreen
import com.lanviza.lpo.ui.theme.LPO2Theme

import kotlinx.coroutines.flow.MutableStateFlow

class MainActivity : ComponentActivity() {

    // ====================================================
    // 📡 ЕДИНЫЙ ШАТЛ ДЛЯ ПЕРЕДАЧИ ДАННЫХ ИЗ ПУШ-УВЕДОМЛЕНИЙ (pendingRoute)
    // ====================================================
    companion object {
        val pendingRoute = MutableStateFlow<String?>(null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val splashScreen = installSplashScreen()
        super.onCreate(savedInstanceState)
        // ====================================================
        // 📥 ПЕРЕХВАТ ПУШ-УВЕДОМЛЕНИЙ ПРИ ЗАПУСКЕ ИЗ СТАТУС-БАРА
        // Если пользователь тапнул системный пуш, когда приложение было полностью убито (Cold Start)
        // ====================================================
        // A recreated activity (rotation) has handled its push already: it is not saved or opened again.
        if (savedInstanceState == null) handlePushIntent(intent)
        splashScreen.setKeepOnScreenCondition { false }
        enableEdgeToEdge()
        setContent {
            LPO2Theme {
                // Анимированный сплэш не показывается при открытии по ссылке lpoapp://
                val isFirstLaunch = intent.data?.scheme != "lpoapp"
                var showSplash by rememberSaveable { mutableStateOf(isFirstLaunch) }
                if (showSplash) {
                    AnimatedSplashScreen { showSplash = false }
                } else {
                    Surface(
                        modifier = Modifier.fillMaxSize(),
                        color = MaterialTheme.colorScheme.background
                    ) {
                        LpoApp()
                    }
                }
            }
        }
    }

    // ====================================================
    // 📥 ПЕРЕХВАТ ПУШ-УВЕДОМЛЕНИЙ ПРИ ВОЗВРАТЕ В БЭКГРАУНД (Hot Start)
    // Когда приложение свернуто, а пользователь тапает на пуш-шторку
    // ====================================================
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handlePushIntent(intent)
        // The nav graph reads lpoapp://bar only from the intent it starts with; a running app gets it through pendingRoute
        if (intent.data?.toString() == "lpoapp://bar") pendingRoute.value = "bar"
    }

    private fun handlePushIntent(intent: Intent?) {
        if (intent == null) return
        val extras = intent.extras ?: return

        // ====================================================
        // 🛡️ ФИЛЬТРАЦИЯ: Открываем приложение ТОЛЬКО из push-уведомления!
        // Мы проверяем наличие уникального идентификатора Google Cloud Messaging ("google.message_id").
        // Если его нет, значит запуск произошел обычным способом с иконки лаунчера — мы просто выходим.
        // ====================================================
        if (!extras.containsKey("google.message_id")) return

        val targetUrl = extras.getString("url")

        // =======================================================
        // 💾 СОХРАНЕНИЕ PUSH В ИСТОРИЮ (ЕСЛИ ЭТОГО НЕ СДЕЛАЛ СЕРВИС)
        // =======================================================
        val alreadySaved = extras.getBoolean("already_saved", false)
        if (!alreadySaved) {
            val title = extras.getString("title") ?: "ЛПО"
            val body = extras.getString("body") ?: "Новое уведомление"

            val cacheManager = NotificationCacheManager(this)
            val now = System.currentTimeMillis()
            cacheManager.saveNotification(
                NotificationItem(
                    id = now,
                    title = title,
                    message = body,
                    url = targetUrl,
                    timestamp = now,
                    isRead = false
                )
            )
        }
        // =======================================================

        if (targetUrl.isNullOrBlank()) return

        // Разбор ссылки: бар, событие или внешний адрес
        if (targetUrl.contains("/bar/")) {
            intent.data = Uri.parse("lpoapp://bar")

        } else if (targetUrl.contains("event/")) {
            try {
                val slug = targetUrl.substringAfter("event/").substringBefore("/").substringBefore("?")
                if (slug.isNotBlank()) {
                    pendingRoute.value = "event/$slug"
                    intent.data = Uri.parse("lpoapp://event")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            try {
                val externalIntent = Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl))
                externalIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(externalIntent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
