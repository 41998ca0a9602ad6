/*
 * The gallery screen's three states: loading, a loaded album list, or an error message.
 */
package com.lanviza.lpo.ui.gallery

import com.lanviza.lpo.network.GalleryAlbumResponse

sealed class GalleryState {
    object Loading : GalleryState()
    data class Success(val albums: List<GalleryAlbumResponse>) : GalleryState()
    data class Error(val message: String) : GalleryState()
}
