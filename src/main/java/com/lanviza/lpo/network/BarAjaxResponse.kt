/*
 * Wrapper around bar data, where data is null when the server sends none.
 */
package com.lanviza.lpo.network

data class BarAjaxResponse(val success: Boolean, val data: BarDataResponse?)
