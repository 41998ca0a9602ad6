/*
 * Handles pointer input on one story. Holding a press pauses the story. A quick tap follows the
 * story's link, either to an in-app event by its slug or out as an external URI.
 */
package com.lanviza.lpo.ui.dashboard

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.platform.UriHandler

import com.lanviza.lpo.network.StoryModel

suspend fun PointerInputScope.detectStoryTaps(
    isPaused: MutableState<Boolean>,
    story: StoryModel,
    onNavigateToEventSlug: (String) -> Unit,
    uriHandler: UriHandler
) {
    // Both callbacks share this value: onPress records when the current press began, so onTap can
    // measure how long it lasted.
    var pressStartTime = 0L
    detectTapGestures(
        onPress = {
            pressStartTime = System.currentTimeMillis()
            isPaused.value = true
            tryAwaitRelease()
            isPaused.value = false
        },
        onTap = {
            // Only short presses open the link; longer presses just pause the story
            val pressDuration = System.currentTimeMillis() - pressStartTime
            if (pressDuration < 300) {
                story.link?.let { link ->
                    if (link.isNotBlank()) {
                        try {
                            // Links containing event/ stay in the app; for example,
                            // site.com/event/gala/info yields the slug gala.
                            if (link.contains("event/")) {
                                onNavigateToEventSlug(link.substringAfter("event/").substringBefore("/"))
                            } else {
                                val safeUrl = if (link.startsWith("http://") || link.startsWith("https://")) link else "https://$link"
                                uriHandler.openUri(safeUrl)
                            }
                        } catch (_: Exception) {
                        }
                    }
                }
            }
        }
    )
}
