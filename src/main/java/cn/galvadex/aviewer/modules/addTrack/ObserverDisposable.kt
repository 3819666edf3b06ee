/*
 * Lets a disposable effect detach a lifecycle observer when the effect leaves composition.
 */
package cn.galvadex.aviewer.modules.addTrack

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class ObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    /**
     * Removes just this observer from the owner's lifecycle, and any other observers stay
     * registered.
     */
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
