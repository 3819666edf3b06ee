/*
 * Holds a poster's saved settings: scale ratio, background colour, image and alpha, and track,
 * text and photo elements keyed by string id.
 */
package cn.galvadex.aviewer.modules.poster

data class PosterSavedData(
    val id: String = "",
    val posterScaleRatio: Float,
    val backgroundColor: String,
    val backgroundImageUri: String?,
    val backgroundImageAlpha: Float,
    val backgroundImageMediaStoreId:Long?,
    val trackElements:Map<String, SerializableTrackElement>,
    val textElements: Map<String, SerializableTextElement>,
    val photoElements: Map<String, SerializablePhotoElement>
)
