/*
 * Tests bar orders against the stub server. One test drives the bar screen opened by a deep-link
 * intent, and the other drives BarViewModel on its own. Both change order status at the server and
 * step the view model's polling with poll(). They check that ready and cancelled notices show, can
 * be dismissed, and do not return.
 */
package com.lanviza.lpo

import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithText
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lanviza.lpo.network.RetrofitClient
import com.lanviza.lpo.ui.bar.BarState
import com.lanviza.lpo.ui.bar.BarViewModel
import com.lanviza.lpo.ui.bar.BarViewModelFactory
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class BarTest : AppTest() {
    /** Lets the view model's 5 s poll run and its reply arrive. */
    private fun poll() {
        // idleFor moves Robolectric's main-looper clock by 5 s so the delayed poll runs. The half
        // second of waitFor after it lets the reply arrive and Compose catch up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        val end = System.currentTimeMillis() + 500
        waitFor { System.currentTimeMillis() > end }
    }

    @Test
    fun orderIsReportedReadyOnceAndCancelledWithNotice() {
        markPaid("fox")
        signIn("fox", "fox12345")
        launch(Intent(Intent.ACTION_VIEW, Uri.parse("lpoapp://bar")).setClass(context, MainActivity::class.java))
        waitForText("МЕНЮ БАРА")
        tap("Кофе")
        tap("Заказать")
        waitForText("У вас уже есть активный заказ")
        waitForText("Готовится")
        // While an order is active the menu is not offered, so no Вода item is shown.
        compose.onAllNodesWithText("Вода").assertCountEquals(0)
        val id = server.lastOrderId("fox")!!
        server.setOrderStatus(id, "ready")
        poll()
        waitForText("Ваш Кофе готов!")
        tap("Понятно")
        // A further poll must not raise the dismissed ready notice again.
        poll()
        compose.onAllNodesWithText("Ваш Кофе готов!").assertCountEquals(0)
        server.setOrderStatus(id, "cancelled")
        poll()
        waitForText("Ваш заказ «Кофе» был отменён.")
        tap("Понятно")
        waitFor { compose.onAllNodesWithText("Заказ отменён").fetchSemanticsNodes().isEmpty() }
    }

    /** Only the order seen on an earlier poll raises notices, each once; a failed poll keeps the shown data. */
    @Test
    fun viewModelTracksTheLastOrder() {
        markPaid("fox")
        signIn("fox", "fox12345")
        runBlocking { RetrofitClient.getApiService(context).placeBarOrder("Вода") }
        val id = server.lastOrderId("fox")!!
        server.setOrderStatus(id, "ready")
        val store = ViewModelStore()
        // The view model gets its own ViewModelStore, so store.clear() at the end disposes of it.
        val vm = ViewModelProvider(store, BarViewModelFactory(context))[BarViewModel::class.java]
        waitFor { vm.barState.value is BarState.Success }
        server.setOrderStatus(id, "cancelled")
        poll()
        assertEquals("Вода", vm.cancelledOrderDrink.value)
        vm.dismissCancelModal()
        poll()
        assertNull(vm.cancelledOrderDrink.value)
        // With the server stopped, a poll must leave the Success state in place, and only the
        // explicit fetchOrders must then report Error.
        server.stop()
        poll()
        assertTrue(vm.barState.value is BarState.Success)
        vm.fetchOrders()
        waitFor { vm.barState.value is BarState.Error }
        store.clear()
    }
}
