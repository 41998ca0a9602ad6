/*
 * Draws the Info tab as a heading and three tappable cards. Each card only reports a tap through
 * its own callback, so the caller decides where it leads. InfoMenuItem lays out one card as an
 * icon, a title and a chevron in a row, and nothing here holds state.
 */
package com.lanviza.lpo.ui.info

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Gavel
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.lanviza.lpo.ui.theme.LpoAccent
import com.lanviza.lpo.ui.theme.LpoBackground

// Вкладка «Инфо»: меню из трёх разделов
@Composable
fun InfoMenuScreen(
    onAboutClick: () -> Unit,
    onRulesClick: () -> Unit,
    onOtherClick: () -> Unit
) {
    // A plain Column is used instead of a lazy list because the content is fixed and short. It
    // paints LpoBackground itself because there is no Scaffold here.
    Column(
        modifier = Modifier.fillMaxSize().background(LpoBackground).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text("Информация", style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold, color = Color.Black)
        // spacedBy also spaces this Spacer, so the heading sits 12 + 4 + 12 = 28 dp above the
        // first card, while the cards are 12 dp apart.
        Spacer(Modifier.height(4.dp))
        InfoMenuItem(title = "О нас", icon = Icons.Default.Info, onClick = onAboutClick)
        InfoMenuItem(title = "Правила", icon = Icons.Default.Gavel, onClick = onRulesClick)
        // The organisers card is wired to onOtherClick, and the caller's handler decides which
        // screen it opens.
        InfoMenuItem(title = "Организаторы", icon = Icons.Default.Groups, onClick = onOtherClick)
    }
}

@Composable
private fun InfoMenuItem(title: String, icon: ImageVector, onClick: () -> Unit) {
    // This Card overload takes onClick, so the whole card is the touch target and carries the
    // click semantics. White on LpoBackground with 2 dp elevation sets it apart.
    Card(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 18.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The icons are decorative: the title beside them names the item.
            Icon(icon, contentDescription = null, tint = LpoAccent, modifier = Modifier.size(28.dp))
            Spacer(Modifier.width(16.dp))
            // weight(1f) gives the title the width left after both icons. This keeps the chevron
            // at the end edge and makes a long title wrap instead of pushing the chevron off.
            Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold, color = Color.Black, modifier = Modifier.weight(1f))
            Icon(Icons.Default.ChevronRight, contentDescription = null, tint = Color.Gray)
        }
    }
}
