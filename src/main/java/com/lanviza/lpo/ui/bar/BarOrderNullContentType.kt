/*
 * Function object that ignores its argument and always returns null.
 */
package com.lanviza.lpo.ui.bar

object BarOrderNullContentType : (Any?) -> Any? {
    override fun invoke(order: Any?): Any? = null
}
