/*
 * Renders a fixed screen with a top bar and three tappable rows. Each row only forwards its tap to
 * one of the caller's callbacks. The screen keeps no state and does no navigation of its own, so
 * the caller decides what each row opens and what back does. LegalDocumentRow draws every row the
 * same way, and dividers sit between the rows.
 */
package com.lanviza.lpo.ui.account

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.ContactMail
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.PrivacyTip
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.lanviza.lpo.ui.theme.LpoAccent
import com.lanviza.lpo.ui.theme.LpoBackground

// Юридические документы: три ссылки на страницы сайта
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LegalDocumentsScreen(
    onBack: () -> Unit,
    onOpenPrivacyPolicy: () -> Unit,
    onOpenUserAgreement: () -> Unit,
    onOpenContacts: () -> Unit
) {
    // The Scaffold's padding is applied to the Column below, so the first row starts under the top
    // bar instead of behind it.
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text("Документы", fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.Default.ArrowBack, contentDescription = "Назад") }
                },
                colors = TopAppBarDefaults.centerAlignedTopAppBarColors(containerColor = LpoBackground, titleContentColor = Color.Black)
            )
        },
        containerColor = LpoBackground
    ) { paddingValues ->
        Column(
            modifier = Modifier.fillMaxSize().padding(paddingValues),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Rows appear top to bottom in call order, and each is wired to exactly one callback;
            // swapping two callbacks here changes which page opens without any visible sign.
            LegalDocumentRow("Политика конфиденциальности", Icons.Default.PrivacyTip, onOpenPrivacyPolicy)
            // Dividers go only between rows, so there are two for three rows and none after the
            // last.
            HorizontalDivider(color = Color.LightGray.copy(alpha = 0.5f))
            LegalDocumentRow("Пользовательское соглашение", Icons.Default.Description, onOpenUserAgreement)
            HorizontalDivider(color = Color.LightGray.copy(alpha = 0.5f))
            LegalDocumentRow("Контакты", Icons.Default.ContactMail, onOpenContacts)
        }
    }
}

/**
 * Draws one full-width row: accent icon, title filling the middle, and a grey chevron at the end.
 */
@Composable
private fun LegalDocumentRow(title: String, icon: ImageVector, onClick: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 18.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Decorative icons: the row's text names the document.
        Icon(icon, contentDescription = null, tint = LpoAccent)
        // Fixed 16dp gap between the leading icon and the title.
        Spacer(Modifier.width(16.dp))
        // weight(1f) lets the title take all width left over after both icons, which pins the
        // chevron to the right edge; a long title wraps inside that space rather than pushing the
        // chevron off.
        Text(title, style = MaterialTheme.typography.bodyLarge, color = Color.Black, modifier = Modifier.weight(1f))
        // The chevron is decorative too, so screen readers announce only the title and the row's
        // click action.
        Icon(Icons.Default.ChevronRight, contentDescription = null, tint = Color.Gray)
    }
}
