/*
 * Draws the block list from AppsViewModel's StateFlow: every user action goes back to the view
 * model, which emits a new AppsUiState that recomposes the screen. The chip row and the app rows
 * are built through remembered item objects that receive the collected State itself rather than a
 * snapshot, so they can read later values without being rebuilt. The header, search field, chips,
 * bulk buttons, error banner and status text sit in a fixed Column. Only the list surface below
 * them scrolls, and it takes whatever height is left.
 */
package com.talvavo.app.presentation.apps

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talvavo.app.core.theme.AlertStrict
import com.talvavo.app.core.theme.CyanAccent
import com.talvavo.app.core.theme.DeepSurface
import com.talvavo.app.core.theme.ObsidianBg
import com.talvavo.app.core.theme.SubtleBorder
import com.talvavo.app.core.theme.TextMuted
import com.talvavo.app.core.theme.TextPrimary
import com.talvavo.app.core.theme.TextSecondary
import com.talvavo.app.domain.model.AppCategory

/**
 * Block list: search, category chips, select/deselect all for the filtered list, and one row per
 * app built by the lazy-list item pieces of this package.
 */
@Composable
fun AppsScreen(
    viewModel: AppsViewModel,
    modifier: Modifier = Modifier
) {
    // The State object itself is handed to the item pieces, which read it on each composition.
    val uiState = viewModel.uiState.collectAsState()
    // Snapshot for this composition; every field read below comes from this one value.
    val state = uiState.value
    // Built once; the chip row indexes into this array, so chip i always stands for
    // AppCategory.entries[i].
    val categories = remember { AppCategory.entries.toTypedArray() }
    // Keyed on the State object, which stays the same across recompositions, so this item object
    // survives state changes and is rebuilt only when the view model changes.
    val chipItem = remember(viewModel, uiState) { CategoryChipItem(categories, viewModel, uiState) }
    val apps = state.apps
    // Keyed on apps, so a filtered list that differs from the last one builds a new row item
    // object; the key and content-type providers below follow the same list.
    val appItem = remember(apps, viewModel, uiState) { AppSelectionItem(apps, viewModel, uiState) }
    val keyProvider = remember(apps) { ItemKeyProvider(DefaultItemKey, apps) }
    val contentTypeProvider = remember(apps) { ItemContentTypeProvider(DefaultItemKey, apps) }

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(ObsidianBg)
            .padding(horizontal = 20.dp)
    ) {
        Spacer(modifier = Modifier.height(24.dp))
        Text(text = "App Blocklist", color = TextPrimary, fontSize = 28.sp, fontWeight = FontWeight.Bold)
        // Free plan example: with freeLimit 3 and two blocked packages this reads "2 of 3 apps
        // blocked (Free plan)"; Pro shows only the count.
        Text(
            text = if (state.isPro) "${state.blockedPackages.size} apps blocked"
            else "${state.blockedPackages.size} of ${state.freeLimit} apps blocked (Free plan)",
            color = TextSecondary,
            fontSize = 13.sp
        )
        // The same flag disables Select All and Deselect All below.
        if (state.isStrictSessionActive) {
            Text(text = "Locked during strict session", color = AlertStrict, fontSize = 13.sp)
        }

        Spacer(modifier = Modifier.height(12.dp))

        // Controlled field: the text shown is state.searchQuery, so each keystroke must round-trip
        // through onSearchQueryChange before it appears.
        OutlinedTextField(
            value = state.searchQuery,
            onValueChange = viewModel::onSearchQueryChange,
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Search apps") },
            leadingIcon = { Icon(Icons.Default.Search, contentDescription = null, tint = TextMuted) },
            singleLine = true,
            shape = RoundedCornerShape(12.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = TextPrimary,
                unfocusedTextColor = TextPrimary,
                focusedBorderColor = CyanAccent,
                unfocusedBorderColor = SubtleBorder,
                focusedLabelColor = CyanAccent,
                unfocusedLabelColor = TextMuted
            )
        )

        Spacer(modifier = Modifier.height(8.dp))

        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            items(count = categories.size) { index -> chipItem(this, index) }
        }

        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
            TextButton(onClick = viewModel::selectAllFiltered, enabled = !state.isStrictSessionActive) {
                Text("Select All", color = CyanAccent)
            }
            TextButton(onClick = viewModel::deselectAllFiltered, enabled = !state.isStrictSessionActive) {
                Text("Deselect All", color = TextSecondary)
            }
        }

        // The banner appears only while errorMessage is non-null; Dismiss hands control to
        // clearError, and the banner leaves once the state no longer carries a message.
        state.errorMessage?.let { err ->
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                color = AlertStrict.copy(alpha = 0.15f),
                border = BorderStroke(1.dp, AlertStrict.copy(alpha = 0.4f))
            ) {
                Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(text = err, color = AlertStrict, fontSize = 12.sp, modifier = Modifier.weight(1f))
                    TextButton(onClick = viewModel::clearError) {
                        Text("Dismiss", color = TextSecondary)
                    }
                }
            }
            Spacer(modifier = Modifier.height(8.dp))
        }

        // Loading wins over the empty message, so with isLoading true and apps still empty only
        // "Loading apps…" shows; the list surface below is drawn in both cases.
        if (state.isLoading) {
            Text(text = "Loading apps…", color = TextMuted, fontSize = 13.sp)
        } else if (apps.isEmpty()) {
            Text(text = "No apps found", color = TextMuted, fontSize = 13.sp)
        }

        // weight(1f) gives the list all the height left after the fixed rows above, so the outer
        // Column itself needs no scrolling.
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            shape = RoundedCornerShape(16.dp),
            color = DeepSurface
        ) {
            LazyColumn(contentPadding = PaddingValues(vertical = 8.dp)) {
                // DefaultItemKey gives no key, so items fall back to their position.
                items(
                    count = apps.size,
                    key = { index -> keyProvider(index) ?: index },
                    contentType = contentTypeProvider
                ) { index -> appItem(this, index) }
            }
        }

        Spacer(modifier = Modifier.height(12.dp))
    }
}
