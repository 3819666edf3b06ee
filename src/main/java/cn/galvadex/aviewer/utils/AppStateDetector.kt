/*
 * Tracks whether any of the app's activities is started by counting started and stopped callbacks,
 * and notifies listeners when that count leaves zero or returns to it. Each new instance stores
 * itself in the companion, so isAppInForeground reads the latest detector and returns false before
 * one exists. The listener set is static and shared by all instances. Callbacks arrive only once
 * the detector is registered with the Application.
 */
package cn.galvadex.aviewer.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle

class AppStateDetector : Application.ActivityLifecycleCallbacks {

    /**
     * Counts activities that are started but not yet stopped. When switching from A to B, B starts
     * (count 2) before A stops (count 1), so no background event fires.
     */
    private var activityCount = 0
    private var isInForeground = false

    init {
        instance = this
    }

    companion object {
        private var instance: AppStateDetector? = null

        fun isAppInForeground(): Boolean {
            return instance?.isInForeground ?: false
        }

        /**
         * Because this is a set, adding the same listener twice registers it only once.
         */
        private val listeners = mutableSetOf<AppStateListener>()

        fun addListener(listener: AppStateListener) {
            listeners.add(listener)
        }

        fun removeListener(listener: AppStateListener) {
            listeners.remove(listener)
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {

        activityCount++
        if (!isInForeground && activityCount > 0) {
            isInForeground = true
            onAppEnteredForeground()
        }
    }

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {

        activityCount--
        if (isInForeground && activityCount == 0) {
            isInForeground = false
            onAppEnteredBackground()
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}

    private fun onAppEnteredForeground() {
        for (listener in listeners) {
            listener.onAppEnteredForeground()
        }
    }

    private fun onAppEnteredBackground() {
        for (listener in listeners) {
            listener.onAppEnteredBackground()
        }
    }

    interface AppStateListener {
        fun onAppEnteredForeground()
        fun onAppEnteredBackground()
    }

}
