/*
 * Runs the account screens end to end on Robolectric against the LpoStubServer that AppTest
 * starts. Each test signs in a user, launches the app, taps and types by visible text or content
 * description, then checks both the screen and server.state. One test drives AccountViewModel
 * directly to watch the ticket cache. The helpers here add a wait for text to vanish and shortcuts
 * that open the profile or its settings.
 */
package com.lanviza.lpo

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions.OnClick
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performSemanticsAction
import com.lanviza.lpo.data.NotificationPrefsManager
import com.lanviza.lpo.data.TicketCacheManager
import com.lanviza.lpo.network.RetrofitClient
import com.lanviza.lpo.network.TokenManager
import com.lanviza.lpo.ui.account.AccountState
import com.lanviza.lpo.ui.account.AccountViewModel
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class AccountTest : AppTest() {
    private val qr = "LPO-FESTIVAL-2026-T101-000001-7F3A9C"

    /**
     * This uses a substring match, so it waits until no node contains the text anywhere in it.
     */
    private fun waitGone(text: String) = waitFor { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isEmpty() }

    /**
     * Every login here signs in with its password formed as the login followed by 12345. The token
     * is saved before launch so the app starts signed in, and let drops the sign-in result to
     * return the scenario.
     */
    private fun openAccount(login: String) = signIn(login, "${login}12345").let { launch() }.also {
        tap("Профиль")
        waitForText("Личный кабинет")
    }

    private fun openSettings() {
        openAccount("fox")
        tap(hasContentDescription("Настройки"))
        // Waits for an editable field holding the user's current name, which shows the settings
        // form has been filled from the profile.
        waitFor { compose.onAllNodes(hasSetTextAction() and hasText("Фокси")).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun accountShowsProfileTicketAndCommentsThenLogsOut() {
        markPaid("fox", qr)
        val scenario = openAccount("fox")
        waitForText("fox@example.org")
        waitForText("ОПЛАЧЕНО")
        waitForText("Спасибо! В этом году будет новый хвост")
        // The push token and the cached ticket are both written away from the screen, so the test
        // waits for them at the server and in TicketCacheManager before going on.
        waitFor { server.state.user("fox").fcmToken != null && TicketCacheManager(context).getQrData() == qr }
        tap("ПОКАЗАТЬ QR-БИЛЕТ")
        waitForDescription("QR-код билета")
        tap("ПОНЯТНО")
        waitGone("Покажите этот код на входе")

        // A 4 × 4 PNG serves as the picked photo. Registering it with the shadow content resolver
        // makes the app read exactly these bytes from the picker URI.
        val image = ByteArrayOutputStream().also { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        val picked = Uri.parse("content://media/picker/0/com.android.providers.media.photopicker/media/7")
        shadowOf(context.contentResolver).registerInputStream(picked, ByteArrayInputStream(image))
        tap(hasContentDescription("Аватар"))
        // No picker runs under Robolectric, so the test takes the intent the app started for a
        // result and answers it with RESULT_OK and the picked URI.
        scenario.onActivity { a ->
            val picker = shadowOf(a).nextStartedActivityForResult
            shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(picked))
        }
        waitFor { server.state.user("fox").avatar?.startsWith("/uploads/avatars/u1-") == true }
        // The bytes the server stored under the new avatar path must equal the PNG that was sent.
        assertTrue(server.state.uploads.getValue(server.state.user("fox").avatar!!).second.contentEquals(image))

        tap("Выйти из аккаунта")
        waitForText("Скоро")
        waitGone("Главная")
        assertNull(TokenManager(context).getToken())
        assertNull(TicketCacheManager(context).getQrData())
    }

    /** The saved ticket follows the profile: saved when paid, dropped when the profile has no QR (bear has not paid). */
    @Test
    fun accountViewModelKeepsTicketCacheInStep() {
        val cache = TicketCacheManager(context)
        fun load(login: String) {
            signIn(login, "${login}12345")
            // The view model is built directly and nothing else calls it, so the wait relies on it
            // loading the account by itself. Every load shares the same cache.
            val vm = AccountViewModel(RetrofitClient.getApiService(context), TokenManager(context), cache)
            waitFor { vm.accountState.value is AccountState.Success }
        }
        markPaid("fox", qr)
        load("fox")
        assertEquals(qr to "Фестиваль ЛПО 2026", cache.getQrData() to cache.getEventName())
        load("bear")
        assertNull(cache.getQrData())
    }

    @Test
    fun editProfileSavesFieldsAndDeletesAccount() {
        openSettings()
        type("Имя на бейдже *", " ")
        tap("СОХРАНИТЬ")
        waitForText("Пожалуйста, заполните обязательные поля (*)")
        type("Имя на бейдже *", "Лисичка")
        tap("СОХРАНИТЬ")
        waitForText("Профиль успешно обновлен")
        assertEquals("Лисичка", server.state.user("fox").badgeName)
        tap("Удалить аккаунт")
        type("Пароль", "fox12345")
        tap("Удалить")
        waitForText("Вход в аккаунт")
        assertTrue(server.state.users.none { it.login == "fox" })
    }

    @Test
    fun passwordVkLinkAndPushSwitch() {
        openSettings()
        // A wrong current password must give the error and leave the change to the retry below.
        type("Текущий пароль", "wrong")
        type("Новый пароль", "newfox123")
        tap("СМЕНИТЬ ПАРОЛЬ")
        waitForText("Ошибка: проверьте правильность текущего пароля")
        type("Текущий пароль", "fox12345")
        tap("СМЕНИТЬ ПАРОЛЬ")
        waitFor { server.state.user("fox").password == "newfox123" }
        tap("Отвязать VK")
        waitForText("Аккаунт успешно отвязан!")
        assertNull(server.state.user("fox").vkId)
        tap("Привязать VK")
        waitForText("Аккаунт VK успешно привязан!")
        assertEquals("5001", server.state.user("fox").vkId)

        waitFor { server.state.user("fox").fcmToken != null }
        // The test first waits for a push token at the server, so switching off can be seen
        // removing it. tap waits for exactly one toggleable node on this screen.
        tap(isToggleable())
        waitFor { server.state.user("fox").fcmToken == null }
        assertFalse(NotificationPrefsManager(context).isEnabled())
    }

    @Test
    fun publicProfileCommentsReplyDeleteAndAuthorLinks() {
        openAccount("fox")
        tap("Мишка")
        waitForText("Пользователь ограничил возможность комментировать.")
        tap(hasContentDescription("Назад"))
        tap("Серый")
        waitForText("Комментариев пока нет")
        val wolfId = server.state.user("wolf").id
        // While the first post waits at the site, the user types on and taps again: one comment, the new text kept.
        type("Привет")
        synchronized(server.state) {
            tap("Отправить")
            type("Привет, Серый!")
            tap("Отправить")
        }
        waitFor { compose.onAllNodes(hasSetTextAction() and hasText(", Серый!")).fetchSemanticsNodes().isNotEmpty() }
        assertEquals(listOf("Привет"), server.state.commentsOf(wolfId).map { it.content })
        tap("Ответить")
        waitForText("Ответ: Фокси")
        type("Это снова я")
        tap("Отправить")
        waitForText("Это снова я")
        // Destructuring needs two comments at the server: the first post and the reply, whose
        // parentId must name the first.
        val (first, reply) = server.state.commentsOf(wolfId)
        assertEquals(first.id, reply.parentId)
        // The first "Удалить" node is the comment's delete action. Once the dialog opens, the last
        // one is its confirm button. Deleting the first comment leaves the wall empty, reply
        // included.
        compose.onAllNodes(hasText("Удалить")).onFirst().performSemanticsAction(OnClick)
        waitForText("Удалить комментарий?")
        compose.onAllNodes(hasText("Удалить")).onLast().performSemanticsAction(OnClick)
        waitGone("Это снова я")
        assertTrue(server.state.commentsOf(wolfId).isEmpty())
    }

    /** A comment longer than 200 characters is refused whole; the owner's switch closes the wall. */
    @Test
    fun commentLengthLimitAndOwnersSwitch() {
        openAccount("fox")
        type("я".repeat(200))
        waitForText("200 / 200")
        type("ю".repeat(201))
        // After a second of Compose time the counter must still read 200 / 200, so the longer text
        // did not replace the earlier one.
        compose.mainClock.advanceTimeBy(1000)
        waitForText("200 / 200")
        tap(isToggleable())
        // The wall counts as closed once an existing comment's text is gone, and the server's flag
        // must then be off.
        waitGone("Классный фурсьют")
        assertFalse(server.state.user("fox").commentsEnabled)
    }
}
