/*
 * Checks the first screen: a guest sees the splash, then events with four tabs and no Главная,
 * while a signed-in user starts on the Главная tab.
 */
package com.lanviza.lpo

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import org.junit.Test

class StartTest : AppTest() {
    @Test
    fun guestSeesSplashThenEventsWithFourTabs() {
        launch()
        // The splash logo is present right after launch, before events load.
        compose.onNodeWithContentDescription("Логотип загрузки").assertExists()
        waitForText("Скоро")
        listOf("Афиша", "Галерея", "Инфо", "Профиль").forEach { waitForText(it) }
        compose.onAllNodesWithText("Главная").assertCountEquals(0)
    }

    @Test
    fun signedInUserStartsOnDashboardTab() {
        signIn("fox", "fox12345")
        launch()
        waitForText("Главная")
        waitForText("Фокси")
    }
}
