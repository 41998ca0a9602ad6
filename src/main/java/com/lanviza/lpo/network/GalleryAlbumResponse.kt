/*
 * Album data: a title, a source_link string and image strings, in list order.
 */
package com.lanviza.lpo.network

data class GalleryAlbumResponse(
    val title: String,
    val source_link: String,
    val images: List<String>
)
