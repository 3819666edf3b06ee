package cn.galvadex.aviewer.composes.transform

/**
 * 变换配置类
 * 
 * 控制同时支持的手势类型和各种限制
 */
data class TransformConfig(
    val enableDrag: Boolean = true,           // 启用平移手势
    val enableScale: Boolean = true,          // 启用缩放手势
    val enableRotate: Boolean = true,         // 启用旋转手势
    val enableTap: Boolean = true,            // 启用单击手势
    val enableDoubleTap: Boolean = true,      // 启用双击手势
    val minSize: Float = 300f,               // 最小尺寸限制
    val minScale: Float = 0.2f,               // 最小缩放比例
    val maxScale: Float = 5f,                 // 最大缩放比例
    
    // 旋转吸附配置
    val enableRotationSnap: Boolean = true,   // 启用旋转吸附功能
    val snapAngleThreshold: Float = 10f,      // 吸附角度阈值（度）
    val snapAngles: List<Float> = listOf(0f, 90f, 180f, 270f), // 吸附目标角度
    
    // 边界限制配置
    val enableBoundary: Boolean = false,      // 启用边界限制
    val boundaryPadding: Float = 0f,          // 边界内边距
    
    // 惯性拖动配置
    val enableFling: Boolean = false,         // 启用惯性拖动
    val flingDeceleration: Float = 1000f,     // 惯性拖动减速度
    val flingVelocityThreshold: Float = 100f, // 触发惯性拖动的最小速度阈值
    
    // 动画配置
    val snapAnimationDuration: Int = 300,     // 旋转吸附动画时长（毫秒）
    val flingAnimationDuration: Int = 1000,   // 惯性拖动动画时长（毫秒）
    val resetAnimationDuration: Int = 400,    // 重置动画时长（毫秒）
    
    // 双击行为配置
    val doubleTapBehavior: DoubleTapBehavior = DoubleTapBehavior.RESET_ONLY
)
