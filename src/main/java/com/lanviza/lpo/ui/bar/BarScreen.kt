/*
 * Renders the bar screen from BarViewModel. It collects barState to choose between spinner, error
 * and content, and collects cancelledOrderDrink for the cancellation dialog. It also turns the
 * one-shot orderReadyEvent into local dialog state. Ordering takes two steps: tapping a drink
 * stores it in drinkToConfirm, and confirming the dialog calls placeOrder. BarContent uses the
 * server's data to decide whether to show the menu or a notice explaining why ordering is blocked,
 * followed by the order history. HistoryOrderCard maps each order's status to colours and a label.
 */
package com.lanviza.lpo.ui.bar

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.LocalBar
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lanviza.lpo.ui.ErrorWithRetry
import com.lanviza.lpo.network.BarDataResponse
import com.lanviza.lpo.network.BarOrder
import com.lanviza.lpo.ui.schedule.TextMain
import com.lanviza.lpo.ui.schedule.TextSub
import com.lanviza.lpo.ui.theme.LpoAccent
import com.lanviza.lpo.ui.theme.LpoBackground

// Бар: меню напитков, история заказов и уведомления о готовности и отмене
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BarScreen(viewModel: BarViewModel, onBack: () -> Unit) {
    // Each new state emitted by the view model recomposes the screen with the matching branch
    // below.
    val barState by viewModel.barState.collectAsState()
    // Owned by the view model; the cancellation dialog closes only when dismissCancelModal clears
    // it there.
    val cancelledOrderDrink by viewModel.cancelledOrderDrink.collectAsState()
    // Drink waiting for confirmation in the order dialog; null while the dialog is closed.
    var drinkToConfirm by remember { mutableStateOf<String?>(null) }
    // Order whose "ready" notice is on screen.
    var readyOrder by remember { mutableStateOf<BarOrder?>(null) }

    // The event flow has no replay, so only events emitted while this screen is shown are
    // collected; each one opens the notice once.
    LaunchedEffect(viewModel) {
        // collect suspends for as long as the effect lives. If a second event arrives while a
        // notice is open, it replaces the order shown.
        viewModel.orderReadyEvent.collect { readyOrder = it }
    }

    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text("Бар", fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.Default.ArrowBack, contentDescription = "Назад") }
                },
                colors = TopAppBarDefaults.centerAlignedTopAppBarColors(containerColor = LpoBackground, titleContentColor = Color.Black)
            )
        },
        containerColor = LpoBackground
    ) { paddingValues ->
        Box(modifier = Modifier.fillMaxSize().padding(paddingValues), contentAlignment = Alignment.TopStart) {
            // Binding the state to a val lets each branch use its subtype's fields.
            when (val state = barState) {
                is BarState.Loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = LpoAccent)
                }
                is BarState.Error -> ErrorWithRetry(state.message, { viewModel.fetchOrders() }, ComposableSingletonsBarScreenKt.retryButtonContent)
                is BarState.Success -> BarContent(data = state.data, onDrinkClick = { drinkToConfirm = it })
            }
        }
    }

    // The dialogs sit outside the Scaffold, so they can open over any branch. Confirming calls
    // placeOrder first and then clears drinkToConfirm, which closes the dialog; cancelling or
    // dismissing only clears it.
    drinkToConfirm?.let { drink ->
        AlertDialog(
            onDismissRequest = { drinkToConfirm = null },
            containerColor = Color.White,
            title = { Text("Подтвердите заказ") },
            text = { Text("Заказать «$drink»?") },
            confirmButton = {
                Button(
                    onClick = {
                        viewModel.placeOrder(drink)
                        drinkToConfirm = null
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = LpoAccent),
                    content = ComposableSingletonsBarScreenKt.orderButtonText
                )
            },
            dismissButton = {
                TextButton(onClick = { drinkToConfirm = null }, content = ComposableSingletonsBarScreenKt.cancelButtonText)
            }
        )
    }

    // Kept in local state only, so an open ready notice is lost when the screen leaves
    // composition.
    readyOrder?.let { order ->
        AlertDialog(
            onDismissRequest = { readyOrder = null },
            containerColor = Color.White,
            title = { Text("Ваш ${order.drink} готов!") },
            text = { Text("Заберите заказ у бара.") },
            confirmButton = {
                Button(
                    onClick = { readyOrder = null },
                    colors = ButtonDefaults.buttonColors(containerColor = LpoAccent),
                    content = ComposableSingletonsBarScreenKt.okButtonText
                )
            }
        )
    }

    // Unlike the other two dialogs, both ways of closing this one go through the view model.
    cancelledOrderDrink?.let { drink ->
        AlertDialog(
            onDismissRequest = { viewModel.dismissCancelModal() },
            containerColor = Color.White,
            title = { Text("Заказ отменён") },
            text = { Text("Ваш заказ «$drink» был отменён.") },
            confirmButton = {
                Button(
                    onClick = { viewModel.dismissCancelModal() },
                    colors = ButtonDefaults.buttonColors(containerColor = LpoAccent),
                    content = ComposableSingletonsBarScreenKt.okButtonText
                )
            }
        )
    }
}

/**
 * Builds the lazy list: a menu header, then either drink cards or a blocking notice, then the
 * order history.
 */
@Composable
private fun BarContent(data: BarDataResponse, onDrinkClick: (String) -> Unit) {
    // The cooldown check takes the first completed order, in server order, whose cooldownEnd is
    // still in the future. A null cooldownEnd counts as 0, so it never starts a cooldown. For
    // example, cooldownEnd 1000 with serverTime 880 gives (120 + 59) / 60 = 2 minutes.
    val orders = data.orders
    // Times are compared on the server's clock. Both values are taken as Unix seconds, and the
    // remainder is rounded up, so 61 seconds left shows as 2 minutes.
    val cooldownMinutes = orders
        .firstOrNull { it.status == "completed" && (it.cooldownEnd ?: 0L) > data.serverTime }
        ?.let { ((it.cooldownEnd ?: 0L) - data.serverTime + 59) / 60 }
    // A running cooldown blocks ordering just as an active order does.
    val canOrder = !data.hasActive && cooldownMinutes == null

    // Items are separated by 12dp, with 16dp side padding.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item {
            // The header item is always present, so when canOrder flips the header animates in or
            // out instead of just appearing or vanishing.
            AnimatedVisibility(visible = canOrder, content = ComposableSingletonsBarScreenKt.menuHeader)
        }
        // Menu items are keyed by position only, since each is a plain drink name.
        if (canOrder) {
            items(data.menu) { drink -> DrinkCard(drink = drink, onClick = { onDrinkClick(drink) }) }
        } else {
            item {
                // When both a cooldown and an active order apply, the cooldown message wins.
                val notice = if (cooldownMinutes != null) "Следующий заказ через $cooldownMinutes мин" else "У вас уже есть активный заказ"
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(Color(0xFFFFF3CD), RoundedCornerShape(12.dp))
                        .padding(16.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text(notice, color = Color(0xFF856404), fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
                }
            }
        }

        // The history heading is always shown, even when the list below is empty.
        item {
            Text(
                "История заказов",
                modifier = Modifier.padding(top = 12.dp),
                color = TextMain,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleLarge
            )
        }
        // An empty history shows a single placeholder item instead of cards.
        if (orders.isEmpty()) {
            item(content = ComposableSingletonsBarScreenKt.emptyHistoryText)
        } else {
            // Each row is keyed by its order id, so rows keep their identity when orders change
            // status or new ones arrive. Ids must be unique within the list, because LazyColumn
            // fails on duplicate keys.
            items(
                count = orders.size,
                key = BarOrderKeyAt({ it.id }, orders),
                contentType = BarOrderContentTypeAt(BarOrderNullContentType, orders),
                itemContent = { index -> BarOrderItemContent(orders).invoke(this, index) }
            )
        }
    }
}

/**
 * The whole card is clickable through Card's onClick.
 */
@Composable
private fun DrinkCard(drink: String, onClick: () -> Unit) {
    Card(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Row(modifier = Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            // Decorative icon; the drink name beside it carries the meaning.
            Icon(Icons.Default.LocalBar, contentDescription = null, tint = LpoAccent, modifier = Modifier.size(28.dp))
            Spacer(Modifier.width(16.dp))
            Text(drink, color = TextMain, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        }
    }
}

// Карточка заказа в истории: напиток, время и статус
@Composable
fun HistoryOrderCard(order: BarOrder) {
    // Maps each known status to a background colour, text colour and label. For example, "ready"
    // gives a green badge reading that the order can be picked up.
    val (bgColor, textColor, label) = when (order.status) {
        "new" -> Triple(Color(0xFFFFF3CD), Color(0xFF856404), "Готовится")
        "ready" -> Triple(Color(0xFFD4EDDA), Color(0xFF155724), "Готов! Заберите у бара")
        "completed" -> Triple(Color(0xFFE2E3E5), Color(0xFF383D41), "Выдан")
        "cancelled" -> Triple(Color(0xFFF8D7DA), Color(0xFF721C24), "Отменён")
        // An unknown status is shown as the server sent it.
        else -> Triple(Color(0xFFE2E3E5), Color(0xFF383D41), order.status)
    }

    // A flatter card than the menu's, at 1dp elevation versus 2dp.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
    ) {
        Row(modifier = Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the drink and time all spare width, which pushes the status badge
            // to the right edge.
            Column(modifier = Modifier.weight(1f)) {
                Text(order.drink, color = TextMain, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(2.dp))
                // The time is shown exactly as received, with no formatting.
                Text(order.time, color = TextSub, fontSize = 13.sp)
            }
            Spacer(Modifier.width(8.dp))
            // Pill-shaped badge that uses the colours chosen by the status mapping above.
            Box(
                modifier = Modifier
                    .background(bgColor, RoundedCornerShape(12.dp))
                    .padding(horizontal = 10.dp, vertical = 4.dp)
            ) {
                Text(label, color = textColor, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}
