/*
 * Adds a photo element to the poster state, replacing any element with the same id, then saves the
 * poster.
 */
package cn.galvadex.aviewer.modules.poster

fun PosterViewModel.addPhotoElement(element: PhotoElement) {
    val currentElements = _posterState.value.photoElements.toMutableMap()
    currentElements[element.id] = element
    _posterState.value = _posterState.value.copy(
        photoElements = currentElements
    )
    savePoster()
}
