/*
 * Holds shared location state: a read-only StateFlow view over a private mutable CurrentLocate
 * flow, plus a public update-interval constant.
 */
package cn.galvadex.aviewer.utils.location

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object LocationData {

    /**
     * 默认定位更新距离
     */
    private const val LOCATION_UPDATE_DISTANCE  = 0f

    const val LOCATION_UPDATE_INTERVAL  = 2000L

    // 当前位置
    private val _currentLocate = MutableStateFlow(CurrentLocate())
    val currentLocate: StateFlow<CurrentLocate> = _currentLocate.asStateFlow()
}
