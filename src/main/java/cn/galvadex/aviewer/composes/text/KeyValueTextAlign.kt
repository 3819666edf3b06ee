/*
 * Lists five alignment choices, four sides plus center, which KeyValueStyle uses by default.
 */
package cn.galvadex.aviewer.composes.text

enum class KeyValueTextAlign {
    left,
    right,
    top,
    bottom,
    center,
}
