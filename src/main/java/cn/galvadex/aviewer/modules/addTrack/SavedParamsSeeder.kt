package cn.galvadex.aviewer.modules.addTrack

import android.content.Context
import androidx.core.content.edit
import androidx.lifecycle.SavedStateHandle
import cn.galvadex.aviewer.utils.location.LocationDataManager

/**
 * Persists the motion/follow parameters from the navigation arguments to SharedPreferences,
 * or restores them from there when motionType is 0.
 */
internal fun AddTrackViewModel.seedParams(savedStateHandle: SavedStateHandle, context: Context) {

    val motionType = savedStateHandle.get<Int>("motionType")
    val motionName = savedStateHandle.get<String>("motionName")
    val followTrackId = savedStateHandle.get<String>("followTrackId")

    // A null motionType takes this else branch too, so only an explicit 0 restores from prefs.
    if(motionType?.equals(0) == true){
        restoreParamsFromPrefs()
    }else{
        // save current motionType and motionName and followTrackId to context Shared Preference
        val prefs = context.getSharedPreferences("AddTrackParams", Context.MODE_PRIVATE)
        prefs.edit {
            // Null arguments are skipped, so the value stored earlier under that key is kept.
            motionType?.let { putInt("motionType", it) }
            motionName?.let { putString("motionName", it) }
            followTrackId?.let { putString("followTrackId", it) }
            apply()
        }
    }

    // Save GPS data by default
    LocationDataManager.saveGPS = true
}
