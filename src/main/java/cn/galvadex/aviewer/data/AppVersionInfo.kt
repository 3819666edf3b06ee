/*
 * An app version record: Gson maps each field to its same-named JSON key, kotlinx.serialization
 * can also encode it, and forceUpdate defaults to false.
 */
package cn.galvadex.aviewer.data

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Serializable

@Serializable
data class AppVersionInfo(
    @SerializedName("versionCode")
    val versionCode: Int,
    
    @SerializedName("versionName")
    val versionName: String,
    
    @SerializedName("updateDesc")
    val updateDesc: String,
    
    @SerializedName("apkUrl")
    val apkUrl: String,
    
    @SerializedName("forceUpdate")
    val forceUpdate: Boolean = false
)
