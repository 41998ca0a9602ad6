/*
 * Holds bar order data and polls the server every five seconds from creation until the view model
 * is cleared. Each fetch checks the order tracked on the previous fetch for a new status, which
 * raises a cancel notice or a one-shot ready event. It then picks the order to track next and
 * publishes the response. placeOrder sends an order and then triggers a background refresh.
 */
package com.lanviza.lpo.ui.bar

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lanviza.lpo.LpoApiService
import com.lanviza.lpo.network.BarOrder
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class BarViewModel(private val apiService: LpoApiService) : ViewModel() {

    /**
     * Starts as Loading, so the first poll runs as a foreground fetch.
     */
    private val _barState = MutableStateFlow<BarState>(BarState.Loading)
    val barState: StateFlow<BarState> = _barState.asStateFlow()

    // Переменные для отслеживания последнего заказа
    private var lastKnownOrderId: Int? = null
    /**
     * These two fields record the order tracked on the previous fetch, and the next response is
     * compared against them.
     */
    private var lastKnownOrderStatus: String? = null
    /**
     * Has no replay, so a ready event emitted while nothing collects is never delivered later.
     */
    private val _orderReadyEvent = MutableSharedFlow<BarOrder>()
    val orderReadyEvent: SharedFlow<BarOrder> = _orderReadyEvent
    private var pollingJob: Job? = null

    // Состояние для нашего окна-модалки об отмене
    private val _cancelledOrderDrink = MutableStateFlow<String?>(null)
    val cancelledOrderDrink: StateFlow<String?> = _cancelledOrderDrink.asStateFlow()

    init {
        startPolling()
    }

    private fun startPolling() {
        // Cancelling any earlier loop keeps a single polling loop running.
        pollingJob?.cancel()
        pollingJob = viewModelScope.launch {
            while (isActive) {
                // Once data has loaded, polls run as background refreshes, so a failed poll keeps
                // the last Success shown. fetchOrders launches its own coroutine, so the delay
                // counts from the launch, not from the response.
                fetchOrders(isBackgroundRefresh = _barState.value is BarState.Success)
                delay(5000) // Опрашиваем раз в 5 секунд
            }
        }
    }

    /**
     * Only a foreground call shows Loading and reports failures. A background call leaves the
     * current state unchanged on error.
     */
    fun fetchOrders(isBackgroundRefresh: Boolean = false) {
        if (!isBackgroundRefresh) _barState.value = BarState.Loading

        viewModelScope.launch {
            try {
                val response = apiService.getBarOrders()
                // A null data field is handled like a network failure.
                val data = response.data ?: throw Exception("Пустые данные от сервера")

                // Notices fire only for an order tracked on an earlier fetch, so the first
                // successful fetch never raises one.
                if (lastKnownOrderId != null) {
                    val lastOrder = data.orders.find { it.id == lastKnownOrderId }

                    if (lastOrder != null) {
                        if (lastOrder.status == "cancelled" && lastKnownOrderStatus != "cancelled") {
                            _cancelledOrderDrink.value = lastOrder.drink
                        }

                        // Comparing with the previous status makes each change notify once. For
                        // example, with new then ready on two polls, the event is emitted once,
                        // and a third poll that is still ready emits nothing.
                        if (lastOrder.status == "ready" && lastKnownOrderStatus != "ready") {
                            _orderReadyEvent.emit(lastOrder)
                        }
                    }
                }

                // Takes the first order that is new, ready, or completed with a cooldown still
                // running at server time. A missing cooldownEnd counts as 0, so that order never
                // qualifies. Cancelled orders are never picked, and with no match both fields
                // become null.
                val trackedOrder = data.orders.find { it.status == "new" || it.status == "ready" || (it.status == "completed" && (it.cooldownEnd ?: 0L) > data.serverTime) }
                lastKnownOrderId = trackedOrder?.id
                lastKnownOrderStatus = trackedOrder?.status

                _barState.value = BarState.Success(data)
            } catch (e: Exception) {
                if (!isBackgroundRefresh) _barState.value = BarState.Error("Не удалось загрузить данные бара")
            }
        }
    }

    /**
     * A failure replaces even a loaded Success with Error, so the next poll runs as a foreground
     * fetch.
     */
    fun placeOrder(drink: String) {
        viewModelScope.launch {
            try {
                val response = apiService.placeBarOrder(drink)
                if (response.success) {
                    fetchOrders(isBackgroundRefresh = true)
                } else {
                    _barState.value = BarState.Error(response.message ?: "Ошибка при создании заказа")
                }
            } catch (e: Exception) {
                _barState.value = BarState.Error("Ошибка сети: ${e.localizedMessage}")
            }
        }
    }

    // Скрывает окно об отмене заказа
    fun dismissCancelModal() {
        // A later change into cancelled sets the notice again.
        _cancelledOrderDrink.value = null
    }

    override fun onCleared() {
        super.onCleared()
        pollingJob?.cancel()
    }
}
