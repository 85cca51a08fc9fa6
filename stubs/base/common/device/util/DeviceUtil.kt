@file:JvmName("DeviceUtil")

package base.common.device.util

import android.content.Context
import android.provider.Settings

/**
 * Stand-in for the maker's device utility: the device's Android id, or "" when it has none.
 */
fun Context.getDeviceId(): String =
    Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID) ?: ""
