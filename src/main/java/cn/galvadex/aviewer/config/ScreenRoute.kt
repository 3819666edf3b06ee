/*
 * Navigation destination contract whose action defaults to a lambda ignoring both arguments.
 */
package cn.galvadex.aviewer.config

import androidx.lifecycle.ViewModel

interface ScreenRoute<T> {
    val icon: Int
    val title: Int
    val route: String
    val action: (ViewModel, T) -> Unit
        get() = { _, _ -> }
}
