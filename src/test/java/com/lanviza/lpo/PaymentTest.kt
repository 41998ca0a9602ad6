/*
 * Tests paying for an approved application, through the whole app and through
 * ApplicationStatusCard on its own. Full-app tests type an amount, tap pay, and compare the
 * recorded ACTION_VIEW intent with the payment the server created. statusCardRules hosts the card
 * in a bare ComponentActivity and swaps its EventStatus through a mutableStateOf. Callbacks
 * collect every amount sent and count pending-payment checks, so each step can be asserted after
 * the UI reacts. Its steps run in order and share those lists and counters.
 */
package com.lanviza.lpo

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import com.lanviza.lpo.network.EventMilestones
import com.lanviza.lpo.network.EventStatus
import com.lanviza.lpo.ui.account.ApplicationStatusCard
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class PaymentTest : AppTest() {
    @Test
    fun bearPaysPartOfConventOnBankPageThenCancels() {
        signIn("bear", "bear12345")
        launch()
        tap("Профиль")
        waitForText("Одобрено (Ожидает оплаты)")
        // 3000 of 12000 is 25%, so 9000 remains due.
        waitForText("Прогресс оплаты: 25% (3000 из 12000 руб.)")
        waitForText("К оплате: 9000 руб.")
        type("8995")
        // 8995 would leave a debt of 5, which is under 10, so only amounts up to 8990 (leaving 10)
        // or exactly 9000 pass.
        waitForText("Нельзя оставить долг меньше 10 руб. Введите до 8990 или 9000.")
        type("3000")
        waitForText("Остаток долга после оплаты: 6000 руб.")
        tap("Оплатить")
        waitForText("Ожидаем оплату от банка")
        // The bank page opens as a view intent to the server's /pay/ address with the id of the
        // one payment created.
        val page = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, page.action)
        val payment = server.state.payments.values.single()
        assertEquals("${server.origin}/pay/${payment.id}" to 3000.0, page.dataString to payment.amount)
        tap("Оплатить другой суммой или способом")
        waitForText("К оплате: 9000 руб.")
        // Choosing another amount clears the pending payment on the server for the application of
        // user 3.
        assertNull(server.state.apps.single { it.userId == 3 }.pendingPaymentId)
    }

    @Test
    fun dashboardCardOpensBankPage() {
        signIn("bear", "bear12345")
        launch()
        waitForText("Привет")
        type("3000")
        tap("Оплатить")
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // The card starts the page asynchronously, so the test polls until an activity has been
        // started.
        waitFor { app.peekNextStartedActivity() != null }
        assertEquals("${server.origin}/pay/${server.state.payments.values.single().id}", app.nextStartedActivity.dataString)
    }

    /**
     * The card's amount rules (min 10, not over the debt, no debt under 10 left; a debt under 10 pays 10), its
     * deadline warning and moderation chip, and a pending payment checked on every resume.
     */
    @Test
    fun statusCardRules() {
        // status builds an EventStatus with percent = paid*100/price truncated and debt = price −
        // paid, for example 75 of 100 gives 75% and a debt of 25.
        fun status(type: String, price: Double, paid: Double, approved: Boolean = true, missed: Boolean = false) =
            EventStatus(true, "Конвент", type, "Стандарт", price, false, false, approved, paid, (paid * 100 / price).toInt(),
                60, missed, EventMilestones("01.03", "01.04", "01.05", "01.06"), price - paid, null, null)
        val shown = mutableStateOf(status("convent", 100.0, 75.0))
        val sent = mutableListOf<Double>()
        var checks = 0
        compose.mainClock.autoAdvance = false
        val scenario = ActivityScenario.launch(ComponentActivity::class.java).onActivity {
            // The callbacks record each amount sent and count pending-payment checks.
            it.setContent { ApplicationStatusCard(shown.value, { a -> sent += a }, { checks++ }, {}) }
        }
        // With a debt of 25, the prefilled amount clears it.
        waitForText("Остаток долга после оплаты: 0 руб.")
        // With a debt of 25, 5 is under the minimum, 30 is over the debt, and 20 would leave 5, so
        // only up to 15 or exactly 25 passes.
        mapOf("5" to "Минимальная сумма платежа — 10 руб.", "30" to "Сумма не может превышать 25 руб.",
            "20" to "Нельзя оставить долг меньше 10 руб. Введите до 15 или 25.").forEach { (typed, error) ->
            type(typed)
            waitForText(error)
            compose.onNodeWithText("Оплатить").assertIsNotEnabled()
        }
        type("15")
        waitForText("Остаток долга после оплаты: 10 руб.")
        tap("Оплатить")

        // A debt of 4 is below the minimum, so the card sends 10 after Далее.
        shown.value = status("convent", 100.0, 96.0)
        waitForText("Ваш долг: 4 руб.")
        tap("Далее")
        shown.value = status("festival", 3500.0, 0.0)
        waitForText("К оплате: 3500 руб.")
        tap("Оплатить")
        assertEquals(listOf(15.0, 10.0, 3500.0), sent)

        // 1200 of 12000 is 10% paid with a missed deadline, so the warning asks for at least 60%.
        shown.value = status("convent", 12000.0, 1200.0, missed = true)
        waitForText("Просрочен дедлайн оплаты")
        waitForText("не менее 60%")
        // While unapproved, the card shows the moderation chip and no pay button.
        shown.value = status("convent", 12000.0, 0.0, approved = false)
        waitForText("На модерации")
        assertTrue(compose.onAllNodesWithText("Оплатить").fetchSemanticsNodes().isEmpty())

        // A pending id shows the waiting state and runs one check at once.
        shown.value = status("convent", 12000.0, 3000.0).copy(pendingPaymentId = "p1")
        waitForText("Ожидаем оплату от банка")
        assertEquals(1, checks)
        // Moving through STARTED back to RESUMED runs a second check.
        scenario.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
        waitFor { checks == 2 }

        // A fractional debt is offered in full, so the prefilled amount clears it.
        shown.value = status("convent", 100.0, 87.5)
        // 87.5 of 100 leaves 12.5, prefilled so nothing remains.
        waitForText("Остаток долга после оплаты: 0 руб.")
        tap("Оплатить")
        // The amount is sent as 12.5, not rounded.
        assertEquals(12.5, sent.last(), 0.0)
    }
}
