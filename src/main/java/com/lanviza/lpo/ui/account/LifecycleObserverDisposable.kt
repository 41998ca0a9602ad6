/*
 * Removes a given lifecycle observer from its owner when a Compose DisposableEffect is disposed,
 * so the observer stops receiving events once the effect leaves composition.
 */
package com.lanviza.lpo.ui.account

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class LifecycleObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
