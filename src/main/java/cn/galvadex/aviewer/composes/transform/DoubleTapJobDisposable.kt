/*
 * Effect result that cancels the job held in doubleTapJob, if any, when the effect is disposed.
 */
package cn.galvadex.aviewer.composes.transform

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Job

class DoubleTapJobDisposable(
    private val doubleTapJob: MutableState<Job?>,
) : DisposableEffectResult {
    override fun dispose() {
        doubleTapJob.value?.cancel()
    }
}
