package cn.galvadex.aviewer

import android.app.Application
import android.content.Context
import androidx.activity.ComponentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import cn.galvadex.aviewer.utils.location.GpxUtils

/**
 * The process lifecycle owner is neither an Activity nor an Application and has no mContext, so
 * the application context is handed in and used when the owner yields none.
 */
class AppLifecycleObserver(private val appContext: Context? = null) : DefaultLifecycleObserver {
    // 尝试从自定义类提取 Context
    private fun getContextFromOwner(owner: LifecycleOwner): Context? {
        // 1. 如果是 ComponentActivity，直接作为 Context
        if (owner is ComponentActivity) {
            return owner
        }

        // 2. 如果是 Application，直接作为 Context
        if (owner is Application) {
            return owner.applicationContext
        }

        // 3. 如果是自定义类型，尝试反射获取 mContext 字段
        try {
            // getDeclaredField only sees fields declared on the owner's own class, not inherited
            // ones. A missing field, or a value that is not a Context, gives the application context.
            val contextField = owner.javaClass.getDeclaredField("mContext")
            contextField.isAccessible = true
            return contextField.get(owner) as? Context ?: appContext
        } catch (e: Exception) {
            return appContext
        }
    }
    override fun onCreate(owner: LifecycleOwner) {
    }

    override fun onStart(owner: LifecycleOwner) {
        // GPX state is restored on every start and saved on every stop, so each start reads what
        // the last stop wrote.
        getContextFromOwner(owner)?.let { context ->
            GpxUtils.restoreState(context)
        }
    }

    override fun onResume(owner: LifecycleOwner) {
    }

    override fun onPause(owner: LifecycleOwner) {
    }

    override fun onStop(owner: LifecycleOwner) {
        getContextFromOwner(owner)?.let { context ->
            GpxUtils.saveState(context)
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        getContextFromOwner(owner)
    }
}
