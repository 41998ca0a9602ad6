/*
 * Walks the event application flow from the Афиша tab: a free ticket, the boxes for an incomplete
 * profile, an existing application and a closed event, and a fursuit ticket that needs photos.
 * launchToEvents signs in with the login followed by 12345 as the password, starts MainActivity
 * and switches tabs. It returns the scenario so a test can answer activity results or close it
 * with use. applicationOf then finds the single application the server stored for a user and event
 * slug, and fails if there is none or more than one.
 */
package com.lanviza.lpo

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class EventApplyTest : AppTest() {
    /** Signs in, starts the app (on the dashboard) and opens the Афиша tab. */
    private fun launchToEvents(login: String): ActivityScenario<MainActivity> {
        signIn(login, "${login}12345")
        val scenario = launch()
        // Matching on the Tab role picks the bottom tab, not any other node that reads Афиша.
        tap(hasText("Афиша") and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab))
        waitForText("Скоро")
        return scenario
    }

    private fun applicationOf(login: String, slug: String) =
        server.state.apps.single { it.userId == server.state.user(login).id && it.slug == slug }

    @Test
    fun bearAppliesForFreePicnic() {
        launchToEvents("bear")
        tap("Весенний пикник ЛПО")
        tap("Участник — Бесплатно")
        waitForText("Бесплатная регистрация участника.")
        tap("ВЫБРАТЬ ЭТОТ БИЛЕТ")
        tap("ПОДАТЬ ЗАЯВКУ")
        waitForText("Заявка принята! Ваш билет уже в профиле.")
        tap("OK")
        waitForText("Участие подтверждено")
        waitForText("Нажмите, чтобы открыть свой QR-билет в профиле.")
        // A free ticket is issued at once, so the stored application already carries ticket id
        // 201.
        assertEquals(201, applicationOf("bear", "lpo-picnic-2026").ticketId)
    }

    @Test
    fun boxesForIncompleteProfileAppliedAndClosedEvents() {
        // use closes wolf's activity before bear's launch, so only one app instance is on screen.
        launchToEvents("wolf").use {
            tap("Фестиваль ЛПО 2026")
            waitForText("Профиль не заполнен")
        }
        launchToEvents("bear")
        tap("Санкт-Петербург")
        tap("Северный Конвент 2026")
        waitForText("перейти в профиль для оплаты")
        // Tapping the pending-payment box leads to the profile screen.
        tap("Ожидает оплаты")
        waitForText("Личный кабинет")
        tap("Афиша")
        tap("Санкт-Петербург")
        tap("Зимняя вечеринка")
        waitForText("Прием заявок на это мероприятие завершен.")
    }

    @Test
    fun fursuitTicketTakesOneOrTwoPhotos() {
        val scenario = launchToEvents("bear")
        tap("Фестиваль ЛПО 2026")
        tap("Фурсьютер — 2500 руб.")
        tap("ВЫБРАТЬ ЭТОТ БИЛЕТ")
        waitForText("Фотографии фурсьюта")
        // Submitting stays disabled until photos are chosen.
        compose.onNodeWithText("ПОДАТЬ ЗАЯВКУ").assertIsNotEnabled()
        tap("Выбрать фото (0/2)")
        // Three files are offered, but the counter shows 2/2 and the server stores two photos, so
        // the extra one is dropped.
        val photos = (1..3).map { Uri.fromFile(File(context.cacheDir, "suit$it.jpg").apply { writeBytes(byteArrayOf(1, 2, it.toByte())) }) }
        scenario.onActivity {
            // The picker intent the app started is answered with a multi-item ClipData, the way a
            // picker returns several images.
            val request = shadowOf(it).nextStartedActivityForResult.intent
            val clip = ClipData.newRawUri("", photos[0]).apply { photos.drop(1).forEach { uri -> addItem(ClipData.Item(uri)) } }
            shadowOf(it).receiveResult(request, Activity.RESULT_OK, Intent().apply { clipData = clip })
        }
        waitForText("Выбрать фото (2/2)")
        tap("ПОДАТЬ ЗАЯВКУ")
        waitForText("Заявка принята! Оплатите билет в профиле.")
        assertEquals(2, applicationOf("bear", "festival-2026").photos.size)
    }
}
