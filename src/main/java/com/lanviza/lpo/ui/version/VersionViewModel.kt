/*
 * Decides whether the installed app must or may update by comparing its version code with the
 * server's config, and exposes the result as a StateFlow. The state starts as Loading, and each
 * checkVersion call replaces it once the fetch finishes.
 */
package com.lanviza.lpo.ui.version

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lanviza.lpo.LpoApiService
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class VersionViewModel(private val apiService: LpoApiService) : ViewModel() {
    private val _versionState = MutableStateFlow<AppVersionState>(AppVersionState.Loading)
    val versionState: StateFlow<AppVersionState> = _versionState

    fun checkVersion(context: Context) {
        viewModelScope.launch {
            try {
                val config = apiService.getVersionConfig()
                val currentVersion = getCurrentVersionCode(context)

                when {
                    // The hard check runs first. With current 5, deprecated 5 and latest 8 the
                    // result is HardUpdate, and with current 6 it is SoftUpdate.
                    currentVersion <= config.deprecated_code -> {
                        _versionState.value = AppVersionState.HardUpdate(config)
                    }
                    currentVersion < config.latest_version_code -> {
                        _versionState.value = AppVersionState.SoftUpdate(config)
                    }
                    else -> {
                        _versionState.value = AppVersionState.UpToDate
                    }
                }
            } catch (e: Exception) {
                // Any failure of the check lets the user in as up to date
                _versionState.value = AppVersionState.UpToDate
            }
        }
    }

    private fun getCurrentVersionCode(context: Context): Int {
        return try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // longVersionCode holds the major version in its upper 32 bits, and toInt keeps
                // only the lower 32.
                packageInfo.longVersionCode.toInt()
            } else {
                @Suppress("DEPRECATION")
                packageInfo.versionCode
            }
        } catch (e: PackageManager.NameNotFoundException) {
            // A code of 1 gives HardUpdate whenever deprecated_code is 1 or more.
            1
        }
    }
}
