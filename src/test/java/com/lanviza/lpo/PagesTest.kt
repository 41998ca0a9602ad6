/*
 * Tests the gallery, info and legal pages as a guest, moving between them with the back button.
 * Outside links are checked from the intent Robolectric records, not by opening them.
 */
package com.lanviza.lpo

import androidx.compose.ui.semantics.SemanticsActions.OnClick
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performSemanticsAction
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class PagesTest : AppTest() {
    /**
     * Each page's back arrow is found by its content description.
     */
    private fun back() = tap(hasContentDescription("Назад"))

    @Test
    fun galleryAlbumsFullScreenImageAndVkAlbum() {
        launch()
        tap("Галерея")
        waitForText("Зимняя вечеринка 2025")
        // The semantics click reaches the first matching photo without a touch gesture at its
        // position.
        compose.onAllNodesWithContentDescription("Фото: Фестиваль ЛПО 2025").onFirst().performSemanticsAction(OnClick)
        tap(hasContentDescription("Закрыть"))
        // The viewer must be gone before the album link under it is clicked.
        waitFor { compose.onAllNodesWithContentDescription("Закрыть").fetchSemanticsNodes().isEmpty() }
        compose.onAllNodesWithText("Больше фотографий — в альбоме ВК").onFirst().performSemanticsAction(OnClick)
        assertEquals("https://vk.com/album-100000001_200000001", shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.data.toString())
    }

    @Test
    fun infoAboutRulesAndOrganisers() {
        launch()
        tap("Инфо")
        tap("О нас")
        waitForText("Что такое ЛПО")
        waitForText("ЛПО — сообщество, которое с 2012 года")
        back()
        tap("Правила")
        waitForText("Правила мероприятий")
        waitForText("Уважайте других участников и персонал.")
        back()
        tap("Организаторы")
        waitForText("Рыжий Лис")
        // Two organisers share this role, so the count is exactly two.
        compose.onAllNodesWithText("Главный организатор").assertCountEquals(2)
        waitForText("Команда")
        back()
        waitForText("Информация")
    }

    @Test
    fun legalDocumentsFromLoginScreen() {
        launch()
        tap("Профиль")
        tap("Документы")
        tap("Политика конфиденциальности")
        waitForText("Мы храним только данные, нужные для регистрации")
        back()
        tap("Пользовательское соглашение")
        waitForText("Организаторы могут отклонить заявку")
        back()
        tap("Контакты")
        waitForText("Связаться с нами")
        waitForText("E-mail: info@lpo.example")
    }
}
