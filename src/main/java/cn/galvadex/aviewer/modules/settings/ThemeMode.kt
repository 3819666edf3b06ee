/*
 * Theme mode options for light, dark and system appearance.
 */
package cn.galvadex.aviewer.modules.settings

@Suppress("unused")
enum class ThemeMode {LIGHT, DARK, SYSTEM}
