package cn.galvadex.aviewer.utils

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import cn.galvadex.aviewer.R

/**
 * 运动类型枚举
 * 
 * 定义了各种交通和运动方式的类型
 * 每种运动类型包含ID、显示名称资源和对应的图标资源
 * 
 * @property id 运动类型的唯一标识符
 * @property nameRes 运动类型名称的字符串资源ID
 * @property ico 运动类型对应图标的drawable资源ID
 */
enum class MotionType(
    val id: Int,
    val nameRes:Int,
    val ico:Int
) {
    TRAIN(1,R.string.motionTrain,R.drawable.train20),
    PLANE(2,R.string.motionPlane,R.drawable.plan20),
    BUS(3,R.string.motionBus,R.drawable.bus20),
    SHIP(4,R.string.motionShip,R.drawable.ship20),
    JEEP(5,R.string.motionJeep,R.drawable.jeep20),
    MOTO(6,R.string.motionMoto,R.drawable.moto20),
    BIKE(7,R.string.motionBike,R.drawable.bike20),
    HIKING(8,R.string.motionHiking,R.drawable.hiking20),
    RUN(9,R.string.motionRun,R.drawable.run20),
    SKI(10,R.string.motionSki,R.drawable.ski20);

    /**
     * 运动类型伴生对象
     * 提供根据ID和名称查找运动类型的方法
     */
    companion object {
        /**
         * 根据ID查找对应的运动类型
         * 
         * @param id 运动类型的ID
         * @return 找到的运动类型，如果未找到则返回null
         */
        fun fromId(id: Int): MotionType? {
            // Matches the id field, not the ordinal; ids run 1 to 10, so 0 or any other value
            // gives null.
            return entries.find { it.id == id }
        }

        /**
         * 根据名称查找对应的运动类型
         * 
         * @param name 运动类型的名称（不区分大小写）
         * @return 找到的运动类型，如果未找到则返回null
         */
        fun fromName(name: String): MotionType? {
            // Compares against the constant name, ignoring case, not the localized display text:
            // "hiking" gives HIKING.
            return entries.find { it.name.equals(name, true) }
        }
    }
}

/**
 * MotionType扩展函数
 * 获取运动类型的显示名称（Composable版本）
 * 
 * @return 运动类型的显示名称字符串
 */
@Composable
fun MotionType.getName(): String {
    return stringResource(nameRes)
}

/**
 * MotionType扩展函数
 * 获取运动类型的显示名称（Context版本）
 * 
 * @param context 上下文对象
 * @return 运动类型的显示名称字符串
 */
fun MotionType.getName(context: Context): String {
    // Uses the given context's resources and locale, so it works outside composition.
    return context.getString(nameRes)
}
