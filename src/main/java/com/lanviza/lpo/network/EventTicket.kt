/*
 * Describes one ticket option with its price and stock counts.
 */
package com.lanviza.lpo.network

data class EventTicket(
    val id: Int,
    val name: String,
    val price: Double,
    val desc: String,
    val qty: Int,
    val sold: Int,
    val isFursuit: Boolean
) {
    /**
     * Sold out once sold reaches qty, e.g. sold 5, qty 5.
     */
    val isSoldOut: Boolean get() = sold >= qty
}
