/*
 * Application entry point: initialises the Hilt-injected file path configuration before
 * registering activity and process lifecycle observers.
 */
package cn.galvadex.aviewer

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ProcessLifecycleOwner
import cn.galvadex.aviewer.config.FilePathConfigManager
import cn.galvadex.aviewer.utils.AppStateDetector
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject

@HiltAndroidApp
class MyApplication : Hilt_MyApplication(), LifecycleObserver {

    @Inject
    lateinit var filePathConfigManager: FilePathConfigManager

    override fun onCreate() {
        // Must stay first: Hilt's generated base class injects filePathConfigManager here, so any
        // earlier access would throw.
        super.onCreate()

        // 初始化文件路径配置管理器
        filePathConfigManager.init()

        // 注册Application生命周期监听
        registerActivityLifecycleCallbacks(AppStateDetector())
        ProcessLifecycleOwner.get().lifecycle.addObserver(AppLifecycleObserver(this))
    }
}
