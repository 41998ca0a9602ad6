/*
 * Shows one event's participation status from an EventStatus and passes the user's payment actions
 * back through three callbacks. ApplicationStatusCard picks sections from the status flags. With
 * no ticket it shows a single note. Otherwise it shows ticket details with a StatusChip, and for
 * approved, not fully paid "convent" events a payment-progress section drawn by PaymentProgressBar
 * and MilestoneLabel. Last comes a payment area that either waits on a pending payment,
 * re-checking it on each resume, or lets the user start one. None of these composables keeps
 * payment data of its own; each recomposition reads the status passed in.
 */
package com.lanviza.lpo.ui.account

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.lanviza.lpo.network.EventStatus
import com.lanviza.lpo.ui.theme.LpoAccent

/**
 * onInitPayment receives the amount in roubles to pay. onCheckPayment is called from the waiting
 * panel's button and also on each ON_RESUME while a payment is pending. onCancelPayment is called
 * from the waiting panel's text button. The card never changes the status itself; it relies on the
 * caller to supply a new one.
 */
@Composable
fun ApplicationStatusCard(
    status: EventStatus,
    onInitPayment: (Double) -> Unit,
    onCheckPayment: () -> Unit,
    onCancelPayment: () -> Unit
) {
    Card(
        modifier = Modifier.fillMaxWidth().padding(bottom = 24.dp),
        shape = RoundedCornerShape(8.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        // drawBehind paints a 6dp accent strip down the left edge at the column's full measured
        // height. The 22dp start padding against 16dp at the end leaves the same 16dp gap between
        // the strip and the content.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .drawBehind {
                    drawRect(
                        color = LpoAccent,
                        topLeft = Offset.Zero,
                        size = Size(6.dp.toPx(), size.height)
                    )
                }
                .padding(start = 22.dp, end = 16.dp, top = 16.dp, bottom = 16.dp)
        ) {
            Text(
                text = "Статус участия",
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
                color = LpoAccent
            )
            Spacer(modifier = Modifier.height(12.dp))

            // Every section below, the payment area included, sits in the else branch, so a status
            // without a ticket shows only this note.
            if (!status.hasTicket) {
                Text(
                    text = "Вы еще не подали заявку на ${status.eventName}.",
                    style = MaterialTheme.typography.bodyMedium,
                    color = Color.Gray
                )
            } else {
                // Event name
                Text("Мероприятие: ", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium)
                // These two Texts sit directly in the Column rather than in a Row, so the label
                // and the event name stack on separate lines.
                Text(status.eventName, style = MaterialTheme.typography.bodyMedium)

                Spacer(modifier = Modifier.height(4.dp))

                // Ticket info
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Ваш билет: ", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium)
                    // toInt() truncates toward zero, so a price of 1499.9 is shown as 1499.
                    Text("${status.ticketName} (${status.price.toInt()} руб.)", style = MaterialTheme.typography.bodyMedium)
                    if (status.isUpgrade) {
                        Text(" (доплата)", modifier = Modifier.padding(start = 4.dp), fontSize = 12.sp, color = Color(0xFFE67E22), fontWeight = FontWeight.Bold)
                    }
                }

                Spacer(modifier = Modifier.height(12.dp))

                // Status chip
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Статус: ", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium)
                    Spacer(modifier = Modifier.width(8.dp))
                    StatusChip(status)
                }

                // Payment progress for convents
                if (status.eventType == "convent" && status.isApproved && !status.isPaid && status.percentPaid < 100f) {
                    // The progress section needs all four conditions. A percentPaid of 100 hides
                    // it even while isPaid is still false, and an unapproved convent event never
                    // shows it.
                    Spacer(modifier = Modifier.height(16.dp))
                    HorizontalDivider(color = Color.LightGray.copy(alpha = 0.5f))
                    Spacer(modifier = Modifier.height(16.dp))

                    Text(
                        text = "Прогресс оплаты: ${status.percentPaid}% (${status.paidAmount.toInt()} из ${status.price.toInt()} руб.)",
                        style = MaterialTheme.typography.bodyMedium,
                        fontWeight = FontWeight.Bold
                    )

                    // Deadline missed warning
                    if (status.isDeadlineMissed) {
                        Spacer(modifier = Modifier.height(8.dp))
                        // The warning box is nested inside the progress section, so a missed
                        // deadline is shown only when that section's conditions also hold.
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .background(Color(0xFFF8D7DA), RoundedCornerShape(6.dp))
                                .border(1.dp, Color(0xFFF5C6CB), RoundedCornerShape(6.dp))
                                .padding(12.dp)
                        ) {
                            Text(
                                text = "Внимание! Просрочен дедлайн оплаты. Ваша заявка может быть отозвана.\nПо графику у вас должно быть оплачено не менее ${status.requiredPercent}%.",
                                color = Color(0xFF721C24),
                                fontWeight = FontWeight.Bold,
                                fontSize = 13.sp
                            )
                        }
                    }

                    Spacer(modifier = Modifier.height(12.dp))

                    PaymentProgressBar(status)
                }

                // Payment UI
                if (status.price > 0 && !status.isPaid && status.hasTicket && status.remainingAmount > 0) {
                    // The outer condition also requires a positive price and a positive remaining
                    // amount. Its hasTicket check always passes here because of the branch at the
                    // top. An unapproved convent event falls into this empty branch, so it gets no
                    // payment controls at all.
                    if (status.eventType == "convent" && !status.isApproved) {
                        // Hide payment if not approved
                    } else {
                        Spacer(modifier = Modifier.height(24.dp))
                        HorizontalDivider(color = Color.LightGray.copy(alpha = 0.5f))
                        Spacer(modifier = Modifier.height(16.dp))

                        // A non-null pendingPaymentId replaces the amount form with the waiting
                        // panel, so a second payment cannot be started from this card until the
                        // caller clears it or onCancelPayment leads to a new status.
                        if (status.pendingPaymentId != null) {
                            val lifecycleOwner = LocalLifecycleOwner.current
                            // Keyed on lifecycleOwner, the observer stays registered only while
                            // the waiting panel is composed. onDispose removes it when
                            // pendingPaymentId turns null or the owner changes, so a finished
                            // payment stops triggering checks. With the usual AndroidX lifecycle
                            // registry, a newly added observer is brought up to the current state.
                            // On an already resumed screen that means one onCheckPayment call as
                            // soon as the panel appears, then another on every later return to the
                            // screen.
                            DisposableEffect(lifecycleOwner) {
                                val observer = LifecycleEventObserver { _, event ->
                                    if (event == Lifecycle.Event.ON_RESUME) {
                                        onCheckPayment()
                                    }
                                }
                                lifecycleOwner.lifecycle.addObserver(observer)
                                onDispose {
                                    lifecycleOwner.lifecycle.removeObserver(observer)
                                }
                            }

                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .background(Color(0xFFFFF3CD), RoundedCornerShape(8.dp))
                                    .padding(16.dp),
                                contentAlignment = Alignment.Center
                            ) {
                                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                    Text("Ожидаем оплату от банка", color = Color(0xFF856404), fontWeight = FontWeight.Bold)
                                    Spacer(modifier = Modifier.height(12.dp))
                                    // The button's label mentions going to the payment page, but
                                    // it calls the same onCheckPayment as the resume observer;
                                    // what that does is up to the caller.
                                    Button(
                                        onClick = onCheckPayment,
                                        modifier = Modifier.fillMaxWidth(),
                                        colors = ButtonDefaults.buttonColors(containerColor = Color.White, contentColor = Color.Black)
                                    ) {
                                        Text("Перейти на страницу оплаты")
                                    }
                                    TextButton(onClick = onCancelPayment) {
                                        Text("Оплатить другой суммой или способом", color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodySmall, fontWeight = FontWeight.SemiBold)
                                    }
                                }
                            }
                        } else {
                            // The amount is truncated for display, so a debt of 10.5 reads as 10
                            // here while the form below still uses 10.5.
                            Text("К оплате: ${status.remainingAmount.toInt()} руб.", fontWeight = FontWeight.Bold, fontSize = 18.sp)

                            // Only convent events let the user choose an amount. Other events go
                            // to the single button further down, which always pays the whole
                            // remainingAmount.
                            if (status.eventType == "convent") {
                                Spacer(modifier = Modifier.height(8.dp))
                                // Below 10 the amount is fixed: the field is read-only and the
                                // button always sends 10.0, more than the debt. For example, a
                                // debt of 7 sends 10, and the note tells the user the extra 3 goes
                                // to the project.
                                if (status.remainingAmount < 10.0) {
                                    OutlinedTextField(
                                        value = "10",
                                        onValueChange = {},
                                        modifier = Modifier.fillMaxWidth(),
                                        readOnly = true,
                                        label = { Text("Сумма оплаты (руб.)") }
                                    )
                                    Text(
                                        "Ваш долг: ${status.remainingAmount.toInt()} руб.\nИз-за ограничений банка минимальный платеж составляет 10 руб. Разница пойдет в счет поддержки проекта. 🐾",
                                        modifier = Modifier.padding(top = 4.dp),
                                        fontSize = 12.sp,
                                        color = Color(0xFFE67E22)
                                    )
                                    Spacer(modifier = Modifier.height(16.dp))
                                    Button(
                                        onClick = { onInitPayment(10.0) },
                                        modifier = Modifier.fillMaxWidth().height(50.dp),
                                        colors = ButtonDefaults.buttonColors(containerColor = LpoAccent)
                                    ) {
                                        Text("Далее")
                                    }
                                } else {
                                    // The whole debt as typed input: whole roubles without ".0",
                                    // a fractional debt in full, so paying it leaves no remainder.
                                    val fullAmount = if (status.remainingAmount % 1.0 == 0.0) status.remainingAmount.toInt().toString() else status.remainingAmount.toString()
                                    // Seeded once with the whole debt. The remember has no key, so
                                    // a later change to remainingAmount does not reset what the
                                    // user typed.
                                    var inputAmount by remember { mutableStateOf(fullAmount) }

                                    // Empty or unparseable input, including a comma decimal such
                                    // as "12,5", becomes 0.0. That fails the minimum check, so the
                                    // button is disabled instead of sending a bad amount.
                                    val parsed = inputAmount.toDoubleOrNull() ?: 0.0
                                    val nextRem = status.remainingAmount - parsed
                                    val isLt10 = parsed < 10.0
                                    val isGtRem = parsed > status.remainingAmount
                                    // The strict bounds allow leaving exactly 10 or exactly 0.
                                    // With 25 remaining, an input of 15 leaves 10 and is valid, 20
                                    // leaves 5 and is rejected, and 25 leaves 0 and is valid.
                                    val leavesDebtUnder10 = nextRem > 0 && nextRem < 10.0
                                    // A valid amount satisfies 10 ≤ parsed ≤ remaining and leaves
                                    // either nothing or at least 10. The same flag drives the
                                    // field's error state, the helper colour and the button.
                                    val isValid = !isLt10 && !isGtRem && !leavesDebtUnder10

                                    OutlinedTextField(
                                        value = inputAmount,
                                        onValueChange = { inputAmount = it },
                                        modifier = Modifier.fillMaxWidth(),
                                        label = { Text("Сумма оплаты (руб.)") },
                                        isError = !isValid,
                                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
                                    )

                                    // Only the first matching case is shown, so input that is both
                                    // under 10 and leaves a small debt reports only the
                                    // minimum-amount message.
                                    val helperText = when {
                                        isLt10 -> "Минимальная сумма платежа — 10 руб."
                                        isGtRem -> "Сумма не может превышать ${status.remainingAmount.toInt()} руб."
                                        // With 25 remaining this suggests 15 or 25, the largest
                                        // partial amount that still leaves 10, or the full debt.
                                        // Under 20 no partial amount is valid, so only the full debt.
                                        leavesDebtUnder10 -> "Нельзя оставить долг меньше 10 руб. Введите ${if (status.remainingAmount >= 20.0) "до ${(status.remainingAmount - 10.0).toInt()} или " else ""}$fullAmount."
                                        else -> "Остаток долга после оплаты: ${nextRem.toInt()} руб."
                                    }

                                    // The error colour comes from the theme's colorScheme and the
                                    // valid colour is fixed, so the helper text switches palette
                                    // together with isValid.
                                    Text(
                                        helperText,
                                        modifier = Modifier.padding(top = 4.dp),
                                        fontSize = 12.sp,
                                        color = if (isValid) Color.Gray else MaterialTheme.colorScheme.error
                                    )

                                    Spacer(modifier = Modifier.height(16.dp))
                                    // The parsed number is sent as typed, so a valid fractional
                                    // input such as 12.5 goes to onInitPayment unchanged.
                                    // Disabling the button while isValid is false is the only
                                    // guard on the amount.
                                    Button(
                                        onClick = { onInitPayment(parsed) },
                                        modifier = Modifier.fillMaxWidth().height(50.dp),
                                        enabled = isValid,
                                        colors = ButtonDefaults.buttonColors(containerColor = LpoAccent, disabledContainerColor = Color.LightGray)
                                    ) {
                                        Text("Оплатить")
                                    }
                                }
                            } else {
                                Spacer(modifier = Modifier.height(16.dp))
                                Button(
                                    onClick = { onInitPayment(status.remainingAmount) },
                                    modifier = Modifier.fillMaxWidth().height(50.dp),
                                    colors = ButtonDefaults.buttonColors(containerColor = LpoAccent)
                                ) {
                                    Text("Оплатить")
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * The when branches are checked in order, so isPaid wins over every other flag. A non-convent
 * event that is not paid always gets the plain awaiting-payment chip, whatever isApproved holds.
 */
@Composable
fun StatusChip(status: EventStatus) {
    val (bgColor, textColor, text) = when {
        status.isPaid -> Triple(Color(0xFFD4EDDA), Color(0xFF155724), "ОПЛАЧЕНО")
        status.eventType == "convent" && !status.isApproved -> Triple(Color(0xFFE2E3E5), Color(0xFF383D41), "На модерации")
        status.eventType == "convent" && status.isApproved -> Triple(Color(0xFFD1ECF1), Color(0xFF0C5460), "Одобрено (Ожидает оплаты)")
        else -> Triple(Color(0xFFFFF3CD), Color(0xFF856404), "Ожидает оплаты")
    }

    Box(
        modifier = Modifier
            .background(bgColor, RoundedCornerShape(12.dp))
            .padding(horizontal = 10.dp, vertical = 4.dp)
    ) {
        Text(text = text, color = textColor, fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * animatedProgress starts false, so the first frame targets 0. The LaunchedEffect then sets it
 * once, and the fill animates over 1000 ms to percentPaid / 100, for example 40 to a 0.4 fraction
 * of the width. The flag is never reset, so later changes to percentPaid animate from the current
 * fill to the new target.
 */
@Composable
fun PaymentProgressBar(status: EventStatus) {
    val animatedProgress = remember { mutableStateOf(false) }
    val progress by animateFloatAsState(
        targetValue = if (animatedProgress.value) (status.percentPaid / 100f) else 0f,
        animationSpec = tween(1000),
        label = "progress"
    )

    LaunchedEffect(Unit) {
        animatedProgress.value = true
    }

    // BoxWithConstraints exposes the available width as maxWidth, so the ticks and labels can be
    // offset by fixed fractions of it. Every offset is measured from the left edge.
    BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
        val width = maxWidth

        // clip on the track rounds the fill and the tick lines too, because they are drawn inside
        // it. fillMaxWidth(progress) sizes the fill as a fraction of the track, so a progress of 0
        // draws no fill.
        Column {
            // Bar itself
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(18.dp)
                    .clip(RoundedCornerShape(9.dp))
                    .background(Color(0xFFE9ECEF))
            ) {
                // Fill
                Box(
                    modifier = Modifier
                        .fillMaxWidth(progress)
                        .fillMaxHeight()
                        .background(Brush.horizontalGradient(listOf(LpoAccent, Color(0xFFFF0000))))
                )

                // Segments
                Box(modifier = Modifier.offset(x = width * 0.2f).width(1.dp).fillMaxHeight().background(Color.White.copy(alpha = 0.5f)))
                Box(modifier = Modifier.offset(x = width * 0.4f).width(1.dp).fillMaxHeight().background(Color.White.copy(alpha = 0.5f)))
                Box(modifier = Modifier.offset(x = width * 0.6f).width(1.dp).fillMaxHeight().background(Color.White.copy(alpha = 0.5f)))
            }

            Spacer(modifier = Modifier.height(4.dp))

            // Label dates
            Box(modifier = Modifier.fillMaxWidth().height(35.dp)) {
                // The labels use the same 0.2, 0.4 and 0.6 fractions as the tick lines, so each
                // one sits under its tick. The 100% label is aligned to the end instead, so it
                // stays inside the box rather than being offset by the full width.
                MilestoneLabel("20%", status.milestones.m20, width * 0.2f)
                MilestoneLabel("40%", status.milestones.m40, width * 0.4f)
                MilestoneLabel("60%", status.milestones.m60, width * 0.6f)

                Column(
                    modifier = Modifier.align(Alignment.TopEnd),
                    horizontalAlignment = Alignment.End
                ) {
                    Text("100%", color = Color.Gray, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                    Text(status.milestones.m100, color = Color.Gray, fontSize = 11.sp)
                }
            }
        }
    }
}

/**
 * The column is shifted 15dp left of offsetX, which centres it on the tick only when it is about
 * 30dp wide; a wider date string extends further to the right. The 20% label can start left of the
 * bar when the bar is narrow, since nothing clamps the offset.
 */
@Composable
fun MilestoneLabel(percent: String, date: String, offsetX: Dp) {
    Column(
        modifier = Modifier.offset(x = offsetX - 15.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(percent, color = Color.Gray, fontSize = 11.sp, fontWeight = FontWeight.Bold)
        Text(date, color = Color.Gray, fontSize = 11.sp)
    }
}
