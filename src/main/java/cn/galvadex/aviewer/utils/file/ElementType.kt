/*
 * Three element kinds: track, photo and background, with no behavior attached.
 */
package cn.galvadex.aviewer.utils.file

enum class ElementType {
    TRACK,
    PHOTO,
    BACKGROUND
}
