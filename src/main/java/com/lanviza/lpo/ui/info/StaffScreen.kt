/*
 * Shows the organisers list. On entry it asks InfoViewModel to fetch staff, collects staffState,
 * and draws a spinner, an error with a retry, or a two-column grid. On success the list is split
 * by isMain into the main organisers and the team, each group under its own full-width heading.
 * StaffCard draws one member as a round photo, a name and a role, and both groups keep the order
 * the view model supplied.
 */
package com.lanviza.lpo.ui.info

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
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
import com.lanviza.lpo.network.StaffMember
import com.lanviza.lpo.ui.theme.LpoAccent
import com.lanviza.lpo.ui.theme.LpoBackground

// Организаторы: главный организатор отдельно, затем команда, по две карточки в ряд
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StaffScreen(vm: InfoViewModel, onBack: () -> Unit) {
    // Runs once each time the screen enters composition.
    LaunchedEffect(Unit) { vm.fetchStaff() }
    // collectAsState recomposes the screen whenever the view model emits a new staff state; no
    // copy of the list is kept here.
    val staffState by vm.staffState.collectAsState()

    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text("Организаторы", fontWeight = FontWeight.Bold) },
                navigationIcon = { IconButton(onClick = onBack, content = ComposableSingletons.backIcon) },
                colors = TopAppBarDefaults.centerAlignedTopAppBarColors(containerColor = LpoBackground, titleContentColor = Color.Black)
            )
        },
        containerColor = LpoBackground
    ) { paddingValues ->
        Box(modifier = Modifier.fillMaxSize().padding(paddingValues), contentAlignment = Alignment.TopStart) {
            // A local copy lets Kotlin smart-cast to Error and Success, which the delegated
            // staffState property does not allow.
            when (val state = staffState) {
                is StaffState.Loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = LpoAccent)
                }
                is StaffState.Error -> ErrorWithRetry(state.message, { vm.fetchStaff() }, ComposableSingletons.refreshButtonContent)
                is StaffState.Success -> {
                    // partition keeps the source order in both lists: [A main, B, C main] gives
                    // mainMembers [A, C] and team [B]. An empty staff list leaves both lists
                    // empty, so the grid shows nothing at all, not even a heading.
                    val (mainMembers, team) = state.staff.partition { it.isMain }
                    // Fixed(2) means two columns at any screen width, so with an odd count the
                    // last card of a group has an empty cell beside it.
                    LazyVerticalGrid(
                        columns = GridCells.Fixed(2),
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(16.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // Each heading spans the whole row and is shown only when its group has
                        // members.
                        if (mainMembers.isNotEmpty()) {
                            // maxLineSpan is the column count of the line, 2 here, so the heading
                            // fills its row and the group's cards start on a new one.
                            item(span = { GridItemSpan(maxLineSpan) }, content = ComposableSingletons.mainOrganizerTitle)
                            items(mainMembers) { member -> StaffCard(member) }
                        }
                        if (team.isNotEmpty()) {
                            // Because this heading also spans the row, the team starts on a fresh
                            // line. With one main organiser, the row after that single card holds
                            // only the team heading.
                            item(span = { GridItemSpan(maxLineSpan) }, content = ComposableSingletons.teamTitle)
                            items(team) { member -> StaffCard(member) }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun StaffCard(member: StaffMember) {
    // fillMaxWidth fills the card's grid cell. Card height follows the wrapped text, so cards in
    // one row can differ in height.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // photoUrl goes to Coil, and the image is cropped to fill a 96 dp square and then
            // clipped to a circle. The light grey background drawn under it fills the circle until
            // a photo is drawn. The member's name serves as the image description.
            AsyncImage(
                model = member.photoUrl,
                contentDescription = member.name,
                modifier = Modifier.size(96.dp).clip(CircleShape).background(Color(0xFFEEEEEE)),
                contentScale = ContentScale.Crop
            )
            Spacer(Modifier.height(8.dp))
            // Neither the name nor the role sets maxLines, so long texts wrap and make the card
            // taller.
            Text(member.name, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold, color = Color.Black, textAlign = TextAlign.Center)
            Spacer(Modifier.height(2.dp))
            Text(member.role, style = MaterialTheme.typography.bodySmall, color = Color.Gray, textAlign = TextAlign.Center)
        }
    }
}
