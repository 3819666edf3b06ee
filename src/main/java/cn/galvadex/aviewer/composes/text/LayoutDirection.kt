/*
 * Lists the four orders the layout functions use to place key and value side by side or stacked.
 */
package cn.galvadex.aviewer.composes.text

enum class LayoutDirection {
    /**
     * 横向布局，键在前，值在后。
     */
    Horizontal_KEY_VALUE,

    /**
     * 横向布局，值在前，键在后。
     */
    Horizontal_VALUE_KEY,

    /**
     * 纵向布局，键在上，值在下。
     */
    Vertical_KEY_VALUE,

    /**
     * 纵向布局，值在上，键在下。
     */
    Vertical_VALUE_KEY,
}
