package com.lanviza.lpo

import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.semantics.SemanticsActions.OnClick
import androidx.compose.ui.semantics.SemanticsActions.ScrollBy
import androidx.compose.ui.semantics.SemanticsProperties.VerticalScrollAxisRange
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.lanviza.lpo.network.LoginRequest
import com.lanviza.lpo.network.RetrofitClient
import com.lanviza.lpo.network.TokenManager
import com.lanviza.lpo.stub.LpoStubServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Starts the app as its users do, against a fresh stand-in of the site. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    lateinit var server: LpoStubServer
    val context: Context get() = ApplicationProvider.getApplicationContext()

    @Before
    fun startServer() {
        server = LpoStubServer.start()
        System.setProperty("lpo.api.base_url", server.baseUrl)
    }

    @After
    fun stopServer() = server.stop()

    /** Signs in through the app's own API service and keeps the token as the login screen does. */
    fun signIn(login: String, password: String) = runBlocking {
        TokenManager(context).saveToken(RetrofitClient.getApiService(context).loginUser(LoginRequest(login, password)).token)
    }

    /** Pays the user's application in full, with its QR, in the stand-in's state: no one is paid in the seed. */
    fun markPaid(login: String, qr: String = "LPO-FESTIVAL-2026-T101-000001-7F3A9C") = server.state.apps
        .single { it.userId == server.state.user(login).id }.let { it.paid = server.state.priceOf(it); it.qr = qr }

    /**
     * The story pager animates for ever, so Compose never idles by itself: the clock is driven by
     * hand from here on (see waitFor).
     */
    fun launch(intent: Intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setClass(context, MainActivity::class.java)): ActivityScenario<MainActivity> {
        compose.mainClock.autoAdvance = false
        return ActivityScenario.launch(intent)
    }

    /** Lets replies arrive on the main looper and moves the Compose clock until condition holds. */
    fun waitFor(timeoutMs: Long = 15_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "Timed out waiting" }
            Thread.sleep(20)
            // After an earlier test in the same JVM, Compose's own notice of state written outside
            // composition (a click handler, a reply) no longer arrives: this call stands in for it.
            Snapshot.sendApplyNotifications()
            shadowOf(Looper.getMainLooper()).idle()
            compose.mainClock.advanceTimeBy(100)
        }
    }

    fun waitForText(text: String) = waitFor { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    fun waitForDescription(description: String) = waitFor { compose.onAllNodesWithContentDescription(description).fetchSemanticsNodes().isNotEmpty() }

    fun tap(text: String) = tap(hasText(text))

    /**
     * Waits for exactly one node (a screen change shows two for a while), scrolling the screen's list down while there is
     * none (lazy lists hold only what is in view), and clicks it through its semantics: a touch could land on the
     * screen that is leaving, and performScrollTo never ends while the clock is driven by hand. Then lets a second
     * pass, for the screen change to end.
     */
    fun tap(matcher: SemanticsMatcher) {
        waitFor {
            val count = compose.onAllNodes(matcher).fetchSemanticsNodes().size
            if (count == 0) compose.onAllNodes(hasScrollAction() and SemanticsMatcher.keyIsDefined(VerticalScrollAxisRange))
                .fetchSemanticsNodes().lastOrNull()?.config?.get(ScrollBy)?.action?.invoke(0f, 300f)
            count == 1
        }
        compose.onNode(matcher).performSemanticsAction(OnClick)
        var steps = 0
        waitFor { steps++ == 10 }
    }

    /** Waits for exactly one such text field (a screen change shows two for a while) and replaces its text. */
    fun type(text: String, field: SemanticsMatcher = hasSetTextAction()) {
        waitFor { compose.onAllNodes(field).fetchSemanticsNodes().size == 1 }
        compose.onNode(field).performTextReplacement(text)
    }

    fun type(label: String, text: String) = type(text, hasSetTextAction() and hasText(label))
}
