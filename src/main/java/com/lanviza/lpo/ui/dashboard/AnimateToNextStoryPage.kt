/*
 * Scrolls the story pager to a given page with animation, landing exactly on it.
 */
package com.lanviza.lpo.ui.dashboard

import androidx.compose.foundation.pager.PagerState

private suspend fun animateToNextStoryPage(pagerState: PagerState, nextPage: Int) {
    pagerState.animateScrollToPage(
        page = nextPage,
        pageOffsetFraction = 0f
    )
}
