/*
 * Shows the event application area, choosing one view from the flags on the given EventApplyState:
 * a warning for sign-in, an incomplete profile, a closed deadline or an existing application, and
 * otherwise a ticket form. The checks run in a fixed order, and each stops the outer Column so
 * that only one view is shown. In the form, tapping a ticket opens a detail dialog, and only that
 * dialog's confirm button sets the selected ticket. The submit button is enabled only when the
 * form is valid, and it passes the ticket id and any photos to onApplySubmit. WarningBox draws
 * every status message.
 */
package com.lanviza.lpo.ui.event

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lanviza.lpo.network.EventApplyState
import com.lanviza.lpo.network.EventTicket
import com.lanviza.lpo.ui.theme.LpoAccent

// Подача заявки
@Composable
fun EventApplySection(
    state: EventApplyState,
    onNavigateToProfile: () -> Unit,
    onApplySubmit: (ticketId: Int, photos: List<Uri>) -> Unit
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Проверка авторизации
        if (state.requiresAuth) {
            WarningBox(
                title = "Требуется авторизация",
                message = "Пожалуйста, войдите в свой аккаунт для подачи заявки на это мероприятие.",
                bgColor = Color(0xFFFFF3CD),
                borderColor = Color(0xFFFFEEBA),
                titleColor = Color(0xFF856404)
            )
            // return@Column ends the Column's content lambda, so the later checks and the form,
            // including its remembered state, are not composed on this pass.
            return@Column
        }

        // Проверка профиля
        if (state.isProfileIncomplete) {
            WarningBox(
                title = "Профиль не заполнен",
                message = "Вы не можете подать заявку на участие, пока не укажете ссылку на VK/Telegram, Вид фурсоны и Имя на бейдже в настройках профиля.",
                bgColor = Color(0xFFFFFCF0),
                borderColor = Color(0xFFFFC107),
                titleColor = Color(0xFF856404)
            )
            return@Column
        }

        // Проверка дедлайна
        if (state.isDeadlinePassed && !state.hasApplied) {
            WarningBox(
                title = "Регистрация закрыта",
                message = "Прием заявок на это мероприятие завершен.",
                bgColor = Color(0xFFF8D7DA),
                borderColor = Color(0xFFF5C6CB),
                titleColor = Color(0xFF721C24)
            )
            // The check skips users who have already applied, so after the deadline they still see
            // their application status from the next block instead of this notice.
            return@Column
        }

        // Пользователь уже подавал заявку
        if (state.hasApplied) {
            // appliedStatusColor "warning" gives the yellow palette. Any other value, null
            // included, falls to the green palette.
            val (bgColor, borderColor, titleColor) = when (state.appliedStatusColor) {
                "warning" -> Triple(Color(0xFFFFF3CD), Color(0xFFFFEEBA), Color(0xFF856404))
                else -> Triple(Color(0xFFD4EDDA), Color(0xFFC3E6CB), Color(0xFF155724))
            }
            // The order of the checks matters, and each match ignores case. A title containing
            // "подтверждено" wins first. For example, "На модерации" matches the second branch. A
            // null title matches neither branch and gets the payment text.
            val actionText = when {
                state.appliedStatusTitle?.contains("подтверждено", ignoreCase = true) == true ->
                    "Нажмите, чтобы открыть свой QR-билет в профиле."
                state.appliedStatusTitle?.contains("модерации", ignoreCase = true) == true ->
                    "Нажмите, чтобы перейти в профиль."
                else -> "Нажмите, чтобы перейти в профиль для оплаты."
            }

            // A null title becomes "Заявка принята". A null description leaves the message
            // starting with two blank lines before actionText. The clickable modifier makes the
            // whole box open the profile.
            WarningBox(
                title = state.appliedStatusTitle ?: "Заявка принята",
                message = "${state.appliedStatusDesc ?: ""}\n\n$actionText",
                bgColor = bgColor,
                borderColor = borderColor,
                titleColor = titleColor,
                modifier = Modifier.clickable { onNavigateToProfile() }
            )
            return@Column
        }

        // Форма подачи заявки
        var selectedTicket by remember { mutableStateOf<EventTicket?>(null) }
        // Set when a ticket row is tapped and cleared by any dialog action. While it is non-null,
        // the detail dialog at the bottom is shown.
        var detailTicket by remember { mutableStateOf<EventTicket?>(null) }
        // Holds at most two URIs, because the launcher callback trims the list.
        var selectedPhotos by remember { mutableStateOf<List<Uri>>(emptyList()) }


        // Each pick replaces the earlier selection instead of adding to it. Extra images beyond
        // two are dropped by take(2), and a cancelled pick delivers an empty list.
        val photoLauncher = rememberLauncherForActivityResult(
            ActivityResultContracts.GetMultipleContents()
        ) { uris: List<Uri> ->
            selectedPhotos = uris.take(2)
        }

        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(8.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White),
            elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
        ) {
            Column(modifier = Modifier.padding(20.dp)) {
                Text("Заявка на участие", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
                Spacer(Modifier.height(16.dp))

                // With no tickets, only this message shows, and neither the photo block nor the
                // submit button is composed.
                if (state.tickets.isEmpty()) {
                    Text("В данный момент доступных билетов нет.", color = Color(0xFFDC3232), fontWeight = FontWeight.Bold)
                } else {
                    // A row is selected only by isSelected comparing ids, not by object identity.
                    // Sold-out rows are dimmed to 0.6 alpha and cannot be clicked, so they can
                    // never open the dialog or become selected.
                    state.tickets.forEach { ticket ->
                        val isSelected = selectedTicket?.id == ticket.id
                        val borderColor = if (isSelected) LpoAccent else Color(0xFFE2E4E7)

                        // The bottom padding comes before the border and clickable in the chain.
                        // This leaves a 12dp gap below each row that is neither outlined nor
                        // tappable. The final 16dp padding insets the content inside the border.
                        Box(
                            modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp)
                                .border(2.dp, borderColor, RoundedCornerShape(8.dp))
                                .alpha(if (ticket.isSoldOut) 0.6f else 1f)
                                .clickable(enabled = !ticket.isSoldOut) { detailTicket = ticket }
                                .padding(16.dp)
                        ) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                // onClick is null, so the radio only reflects isSelected, and taps
                                // fall through to the row's clickable.
                                RadioButton(
                                    selected = isSelected,
                                    onClick = null,
                                    enabled = !ticket.isSoldOut,
                                    colors = RadioButtonDefaults.colors(selectedColor = LpoAccent)
                                )
                                Spacer(Modifier.width(12.dp))
                                Column(modifier = Modifier.weight(1f)) {
                                    // toInt truncates, so a price of 1499.99 shows as "1499 руб.".
                                    // Any price of zero or below shows as free.
                                    val priceStr = if (ticket.price <= 0.0) "Бесплатно" else "${ticket.price.toInt()} руб."
                                    Text("${ticket.name} — $priceStr", fontSize = 16.sp, fontWeight = FontWeight.Bold)
                                    // The remaining count is qty minus sold. For example, qty 100
                                    // with sold 37 shows "Осталось: 63". The sold-out label
                                    // depends on the ticket's isSoldOut flag, not on this
                                    // subtraction.
                                    Text(
                                        if (ticket.isSoldOut) "Мест нет" else "Осталось: ${ticket.qty - ticket.sold} билетов",
                                        color = if (ticket.isSoldOut) Color(0xFFDC3232) else Color.Gray,
                                        fontSize = 13.sp, fontWeight = FontWeight.Bold
                                    )
                                }

                            }
                        }
                    }

                    // Блок загрузки фото (если билет фурсона)
                    if (selectedTicket?.isFursuit == true) {
                        // This block appears only when the selected ticket has isFursuit set. A
                        // null selection or a non-fursuit ticket hides it.
                        Spacer(Modifier.height(12.dp))
                        Box(
                            modifier = Modifier.fillMaxWidth()
                                .background(Color(0xFFF0F7FD), RoundedCornerShape(8.dp))
                                .border(2.dp, LpoAccent.copy(alpha = 0.5f), RoundedCornerShape(8.dp))
                                .padding(16.dp)
                        ) {
                            Column {
                                Text("Фотографии фурсьюта", color = LpoAccent, fontWeight = FontWeight.Bold)
                                Text("Прикрепите фото вашего сьюта (1-2 шт).", modifier = Modifier.padding(vertical = 8.dp), color = Color.DarkGray, fontSize = 13.sp)
                                // launch filters the picker to image MIME types. The label's count
                                // reads selectedPhotos.size, so it shows 0/2 to 2/2.
                                Button(
                                    onClick = { photoLauncher.launch("image/*") },
                                    modifier = Modifier.fillMaxWidth(),
                                    colors = ButtonDefaults.buttonColors(containerColor = Color.White, contentColor = Color.Black)
                                ) {
                                    Icon(Icons.Default.PhotoCamera, contentDescription = null)
                                    Spacer(Modifier.width(8.dp))
                                    Text("Выбрать фото (${selectedPhotos.size}/2)")
                                }
                            }
                        }
                    }

                    Spacer(Modifier.height(20.dp))
                    // A non-fursuit ticket needs no photos, and a fursuit ticket needs at least
                    // one. selectedPhotos is not reset when the ticket changes, so photos picked
                    // earlier are sent only with a fursuit ticket.
                    val isFormValid = selectedTicket != null && (selectedTicket?.isFursuit == false || selectedPhotos.isNotEmpty())

                    // The click re-reads selectedTicket. A fursuit ticket sends the stored photos,
                    // and any other ticket sends an empty list.
                    Button(
                        onClick = { selectedTicket?.let { onApplySubmit(it.id, if (it.isFursuit) selectedPhotos else emptyList()) } },
                        modifier = Modifier.fillMaxWidth().height(50.dp),
                        enabled = isFormValid,
                        colors = ButtonDefaults.buttonColors(containerColor = LpoAccent),
                        content = ComposableSingletonsEventApplySectionKt.submitButtonText
                    )
                }
            }
        }

        // Детальный просмотр билета
        if (detailTicket != null) {
            // detailTicket is a delegated state property, so Kotlin cannot smart-cast it after the
            // null check. Copying it into a local also gives the dialog lambdas one fixed value.
            val ticket = detailTicket!!
            // Confirming makes this ticket the selected one and closes the dialog. Dismissing or
            // pressing cancel only closes it, so the earlier selection stays as it was.
            AlertDialog(
                onDismissRequest = { detailTicket = null },
                title = { Text(ticket.name, color = Color.Black, fontWeight = FontWeight.Bold) },
                text = {
                    Column {
                        // Uses the same free-or-truncated price format as the ticket rows.
                        val priceStr = if (ticket.price <= 0.0) "Бесплатно" else "${ticket.price.toInt()} руб."
                        Text("Стоимость: $priceStr", color = LpoAccent, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                        Spacer(Modifier.height(12.dp))
                        // An empty description shows a placeholder text instead.
                        Text(
                            if (ticket.desc.isEmpty()) "Описание отсутствует" else ticket.desc,
                            color = Color.DarkGray, fontSize = 15.sp
                        )
                    }
                },
                confirmButton = {
                    Button(
                        onClick = { selectedTicket = ticket; detailTicket = null },
                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF7A0000)),
                        content = ComposableSingletonsEventApplySectionKt.chooseTicketButtonText
                    )
                },
                dismissButton = {
                    TextButton(onClick = { detailTicket = null }, content = ComposableSingletonsEventApplySectionKt.cancelButtonText)
                },
                containerColor = Color.White
            )
        }
    }
}

/**
 * Draws a full-width notice with a tinted background, a thin border and a 5dp accent stripe on the
 * left. A caller's modifier, such as clickable, is applied first, so it covers the whole box,
 * including the 24dp gap below it.
 */
@Composable
fun WarningBox(
    title: String, message: String, bgColor: Color, borderColor: Color, titleColor: Color,
    modifier: Modifier = Modifier
) {
    // The bottom padding comes before background and border, so the 24dp spacing stays outside the
    // tinted card. The start padding is 20dp instead of 16dp to keep text clear of the stripe.
    Box(
        modifier = modifier.fillMaxWidth()
            .padding(bottom = 24.dp)
            .background(bgColor, RoundedCornerShape(8.dp))
            .border(1.dp, borderColor, RoundedCornerShape(8.dp))
            .drawBehind {
                // size here is the card area after the bottom padding, so the stripe spans exactly
                // the card's height. 5.dp is converted with the current density.
                drawRect(color = borderColor, topLeft = Offset.Zero, size = Size(5.dp.toPx(), size.height))
            }
            .padding(start = 20.dp, top = 16.dp, end = 16.dp, bottom = 16.dp)
    ) {
        Column {
            Text(title, color = titleColor, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(8.dp))
            Text(message, color = Color.DarkGray, fontSize = 15.sp, lineHeight = 20.sp)
        }
    }
}
