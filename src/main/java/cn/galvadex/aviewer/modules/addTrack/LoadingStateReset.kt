/*
 * Clears the loading flag by calling setIsLoading(false).
 */
package cn.galvadex.aviewer.modules.addTrack

internal fun AddTrackViewModel.resetLoadingState() {
    setIsLoading(false)
}
