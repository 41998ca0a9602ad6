/*
 * Draws the gallery from GalleryViewModel's state: a spinner while loading, an error with a retry
 * that calls fetchGallery again, or a scrolling list of albums. Each album shows its title, a
 * sideways row of thumbnails and a button that opens the album's source_link through the URI
 * handler. Tapping a thumbnail stores its URL in the local fullScreenImage state, which opens a
 * full-screen black dialog. Dismissing the dialog or pressing its close button sets that state
 * back to null. The three lambda values at the top supply the content of the retry, album-link and
 * close buttons.
 */
package com.lanviza.lpo.ui.gallery

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.OpenInNew
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil.compose.AsyncImage
import com.lanviza.lpo.ui.ErrorWithRetry
import com.lanviza.lpo.network.GalleryAlbumResponse
import com.lanviza.lpo.ui.theme.LpoAccent
import com.lanviza.lpo.ui.theme.LpoBackground

/**
 * Retry content passed to ErrorWithRetry. Its RowScope receiver means the icon, the 8 dp spacer
 * and the label are placed in a row.
 */
internal val refreshButtonContent: @Composable RowScope.() -> Unit =
    {
        Icon(Icons.Default.Refresh, contentDescription = "Повторить")
        Spacer(modifier = Modifier.width(8.dp))
        Text("Повторить", style = MaterialTheme.typography.labelLarge)
    }

/**
 * Content of each album's link button. The icon has no content description because the text beside
 * it already labels the button.
 */
internal val openInNewTextContent: @Composable RowScope.() ->Unit =
    {
        Icon(Icons.Default.OpenInNew, contentDescription = null, modifier = Modifier.size(16.dp))
        Spacer(modifier = Modifier.width(8.dp))
        Text("Больше фотографий — в альбоме ВК",
            style = MaterialTheme.typography.labelLarge)
    }

/**
 * White tint keeps the close icon visible against the dialog's black background.
 */
internal val closeIconContent: @Composable () ->Unit =
    {
        Icon(Icons.Default.Close, contentDescription = "Закрыть", tint = Color.White)
    }

@Composable
fun GalleryScreen(viewModel: GalleryViewModel) {
    // collectAsState recomposes the screen whenever the view model posts a new GalleryState.
    val galleryState by viewModel.galleryState.collectAsState()
    // URL of the image opened full screen; null while no image is open.
    var fullScreenImage by remember { mutableStateOf<String?>(null) }

    Box(modifier = Modifier.fillMaxSize().background(LpoBackground), contentAlignment = Alignment.TopStart) {
        // Binding the value to a local val lets the branches smart-cast to state.message and
        // state.albums. The delegated galleryState property itself cannot be smart-cast.
        when (val state = galleryState) {
            is GalleryState.Loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = LpoAccent)
            }
            is GalleryState.Error -> ErrorWithRetry(state.message, { viewModel.fetchGallery() }, refreshButtonContent)
            is GalleryState.Success -> LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 16.dp),
                verticalArrangement = Arrangement.spacedBy(24.dp)
            ) {
                // The heading is the first lazy item, so it scrolls away together with the albums
                // instead of staying pinned.
                item {
                    Text("Галерея", style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold, color = Color.Black)
                }
                // One GalleryAlbum per album, in list order. A tapped image's URL goes into
                // fullScreenImage, which opens the dialog below.
                items(state.albums) { album ->
                    GalleryAlbum(album = album, onImageClick = { fullScreenImage = it })
                }
            }
        }
    }

    // The dialog sits outside the Box and is composed only while a URL is set. Setting the state
    // to null removes it on the next recomposition.
    fullScreenImage?.let { url ->
        // The dialog takes the whole screen instead of the platform's default dialog width.
        Dialog(
            onDismissRequest = { fullScreenImage = null },
            properties = DialogProperties(usePlatformDefaultWidth = false)
        ) {
            // ContentScale.Fit keeps the whole photo visible at its own aspect ratio. The black
            // fill shows in any space the photo leaves.
            Box(modifier = Modifier.fillMaxSize().background(Color.Black), contentAlignment = Alignment.Center) {
                AsyncImage(
                    model = url,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Fit
                )
                // The button is aligned to the top-right corner over the image. Both it and
                // onDismissRequest clear the same state, so either one closes the viewer.
                IconButton(
                    onClick = { fullScreenImage = null },
                    modifier = Modifier.align(Alignment.TopEnd).padding(16.dp),
                    content = closeIconContent
                )
            }
        }
    }
}

// Один альбом: заголовок, ряд фотографий и ссылка на полный альбом
@Composable
private fun GalleryAlbum(album: GalleryAlbumResponse, onImageClick: (String) -> Unit) {
    // The handler is read while composing, because CompositionLocals cannot be read inside the
    // click lambda.
    val uriHandler = LocalUriHandler.current

    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Text(album.title, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold, color = Color.Black)
        Spacer(Modifier.height(12.dp))
        // LazyRow composes only the thumbnails on screen, so long albums scroll sideways without
        // building every image at once.
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Each entry is a URL string loaded by Coil into a 140 dp rounded square, cropped to
            // fill. The light grey background shows until the image arrives. The same string is
            // passed to onImageClick.
            items(album.images) { image ->
                AsyncImage(
                    model = image,
                    contentDescription = "Фото: ${album.title}",
                    modifier = Modifier
                        .size(140.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(Color(0xFFEEEEEE))
                        .clickable { onImageClick(image) },
                    contentScale = ContentScale.Crop
                )
            }
        }
        Spacer(Modifier.height(12.dp))
        // Full width and accent-coloured. A tap hands album.source_link to the URI handler,
        // leaving the in-app viewer untouched.
        OutlinedButton(
            onClick = { uriHandler.openUri(album.source_link) },
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.outlinedButtonColors(contentColor = LpoAccent),
            content = openInNewTextContent
        )
    }
}
