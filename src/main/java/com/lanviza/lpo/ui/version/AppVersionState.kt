/*
 * Describes the outcome of a version check: still loading, up to date, error, or a soft or hard
 * update carrying the server's response.
 */
package com.lanviza.lpo.ui.version

import com.lanviza.lpo.network.VersionCheckResponse

sealed class AppVersionState {
    object Loading : AppVersionState()
    object UpToDate : AppVersionState()
    object Error : AppVersionState()
    data class SoftUpdate(val config: VersionCheckResponse) : AppVersionState()
    data class HardUpdate(val config: VersionCheckResponse) : AppVersionState()
}
