/*
 * Shows one site page chosen by slug. It asks InfoViewModel to fetch the page, collects its
 * pageState, and draws a spinner, an error with a retry, or a scrolling list. The loaded page
 * supplies both the bar title and the list, which holds every text paragraph followed by every
 * image. Retry calls fetchPage again with the same slug, so this screen keeps no record of which
 * page failed.
 */
package com.lanviza.lpo.ui.info

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.lanviza.lpo.ui.ErrorWithRetry
import com.lanviza.lpo.ui.theme.LpoAccent
import com.lanviza.lpo.ui.theme.LpoBackground

// Простая страница сайта (О нас, Правила, юридические документы): заголовок, абзацы и картинки
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BasicPageScreen(slug: String, vm: InfoViewModel, onBack: () -> Unit) {
    // Keyed on slug, so opening another page reloads while the same page is not refetched on
    // recomposition.
    LaunchedEffect(slug) { vm.fetchPage(slug) }
    val pageState by vm.pageState.collectAsState()

    // The title is known only once the page has loaded; until then the bar shows just the back
    // arrow.
    val title = (pageState as? PageState.Success)?.page?.let { page ->
        page.custom_title.ifBlank { page.wp_title }
    }.orEmpty()

    // The title prefers custom_title and falls back to wp_title when the custom one is blank. For
    // example, custom_title "  " with wp_title "Rules" shows "Rules", and before Success the title
    // is empty. Scaffold passes its bar insets down as paddingValues, and the Box applies them so
    // the content starts below the bar.
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text(title, fontWeight = FontWeight.Bold, maxLines = 2, textAlign = TextAlign.Center) },
                navigationIcon = { IconButton(onClick = onBack, content = ComposableSingletons.backIcon) },
                colors = TopAppBarDefaults.centerAlignedTopAppBarColors(containerColor = LpoBackground, titleContentColor = Color.Black)
            )
        },
        containerColor = LpoBackground
    ) { paddingValues ->
        Box(modifier = Modifier.fillMaxSize().padding(paddingValues), contentAlignment = Alignment.TopStart) {
            // Switching on a local copy lets Kotlin smart-cast to Error and Success, which the
            // delegated pageState property does not allow.
            when (val state = pageState) {
                is PageState.Loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    // The spinner sits in an inner full-size Box because the outer Box aligns its
                    // content to the top start.
                    CircularProgressIndicator(color = LpoAccent)
                }
                is PageState.Error -> ErrorWithRetry(state.message, { vm.fetchPage(slug) }, ComposableSingletons.refreshButtonContent)
                is PageState.Success -> LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(horizontal = 16.dp, vertical = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // Texts first, then the page's images below them.
                    items(state.page.texts) { paragraph ->
                        Text(paragraph, style = MaterialTheme.typography.bodyLarge, color = Color.Black)
                    }
                    // Each image value goes to Coil's AsyncImage, which loads it off the main
                    // thread. FillWidth scales it to the column width and keeps its aspect ratio,
                    // and the null description keeps screen readers from announcing it. As lazy
                    // items, only the images in view are composed and loaded.
                    items(state.page.images) { image ->
                        AsyncImage(
                            model = image,
                            contentDescription = null,
                            modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)),
                            contentScale = ContentScale.FillWidth
                        )
                    }
                }
            }
        }
    }
}
