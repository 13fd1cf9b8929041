/*
 * Renders a Jetpack Compose subscription paywall driven by the uiState flow of PaywallViewModel.
 * PaywallScreen collects that state and shows one of two views. When a purchase succeeded and the
 * current plan is not FREE, it shows a success view. Otherwise it shows a scrolling column with a
 * header, a fixed Free-versus-Pro table, one selectable card per PaywallOption entry, a purchase
 * button or spinner, an optional error and a restore link. User actions go back only through the
 * view model's selectOption, purchaseSelected and restorePurchases calls, and the only state the
 * screen remembers itself is the scroll position. Dismissal is left to the caller's onDismiss.
 */
package com.talvavo.app.presentation.paywall

import android.app.Activity

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.talvavo.app.core.components.AegisPrimaryButton
import com.talvavo.app.core.theme.CyanAccent
import com.talvavo.app.core.theme.DeepSurface
import com.talvavo.app.core.theme.ObsidianBg
import com.talvavo.app.core.theme.TextPrimary
import com.talvavo.app.core.theme.TextSecondary
import com.talvavo.app.core.theme.TextMuted
import com.talvavo.app.core.theme.EmeraldFocus
import com.talvavo.app.core.theme.AlertStrict
import com.talvavo.app.core.theme.SubtleBorder
import com.talvavo.app.core.theme.ElevatedSurface
import com.talvavo.app.domain.subscription.SubscriptionPlan

/**
 * Paywall screen showing Free vs Pro comparison, subscription plan options,
 * and store-specific purchase flow with loading and error states.
 */
@Composable
fun PaywallScreen(
    viewModel: PaywallViewModel,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // collectAsState subscribes to the flow and recomposes this composable on every new state, so
    // every read of state below sees the latest snapshot.
    val state by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    // The safe cast gives null whenever the composition's context is not itself an Activity
    // instance; that null is passed unchanged to purchaseSelected, so the view model decides what
    // happens then.
    val activity = context as? Activity

    // If purchase succeeded, show success screen instead of the paywall
    if (state.purchaseSucceeded && state.currentPlan != SubscriptionPlan.FREE) {
        // Both conditions must hold: a success flag while the plan is still FREE keeps the paywall
        // visible. The early return skips the whole paywall for this recomposition, and if the
        // state later fails the check, the paywall composes again.
        PurchaseSuccessScreen(onDismiss = onDismiss)
        return
    }

    // verticalScroll comes before padding in the chain, so the 32dp bottom padding sits inside the
    // scrollable content and scrolls with it as trailing space.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(ObsidianBg)
            .verticalScroll(rememberScrollState())
            .padding(bottom = 32.dp),
    ) {
        // Header
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("Upgrade to Pro", color = TextPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            // The close button calls onDismiss directly and never touches the view model, so it
            // works even while isLoading is true.
            IconButton(onClick = onDismiss) {
                Text("✕", color = TextSecondary, fontSize = 18.sp)
            }
        }

        // Premium header card
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp)
                .clip(RoundedCornerShape(16.dp))
                .background(Brush.horizontalGradient(listOf(Color(0xFF1A1F3A), Color(0xFF0D1B2A))))
                .border(1.dp, CyanAccent.copy(alpha = 0.4f), RoundedCornerShape(16.dp))
                .padding(20.dp),
            contentAlignment = Alignment.Center,
        ) {
            // The star is decorative, with a null contentDescription, so accessibility services
            // skip it and read only the two text lines.
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Icon(Icons.Default.Star, contentDescription = null, modifier = Modifier.size(36.dp), tint = CyanAccent)
                Spacer(Modifier.height(10.dp))
                Text("Unlock Full Discipline", color = TextPrimary, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold, textAlign = TextAlign.Center)
                Spacer(Modifier.height(4.dp))
                Text("No ads. No telemetry. Official in-app billing.", color = TextSecondary, fontSize = 13.sp, textAlign = TextAlign.Center)
            }
        }

        Spacer(Modifier.height(20.dp))

        // Feature comparison table
        FeatureComparisonTable()

        Spacer(Modifier.height(20.dp))

        // Plan selector
        Text(
            "Select In-App Plan (${state.storeName})",
            modifier = Modifier.padding(horizontal = 20.dp),
            color = TextPrimary,
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold,
        )

        Spacer(Modifier.height(10.dp))

        // entries follows enum declaration order, so the cards appear in that order.
        // selectedOption is read without a null check, so it is always some entry, and exactly one
        // card matches it and is drawn as selected.
        PaywallOption.entries.forEach { option ->
            PlanOptionCard(
                option = option,
                isSelected = state.selectedOption == option,
                onClick = { viewModel.selectOption(option) },
            )
            Spacer(Modifier.height(8.dp))
        }

        Spacer(Modifier.height(16.dp))

        // Purchase CTA with loading state
        Box(
            modifier = Modifier
                .padding(horizontal = 20.dp)
                .fillMaxWidth(),
        ) {
            // While loading, the purchase button is replaced by a spinner, so it cannot be tapped
            // again. The Restore Purchases link below is not gated by isLoading.
            if (state.isLoading) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center,
                ) {
                    CircularProgressIndicator(color = CyanAccent)
                }
            } else {
                // The label and price come from the currently selected option, so the button text
                // changes as soon as selectOption updates the state. The click passes the possibly
                // null activity.
                AegisPrimaryButton(
                    text = "Subscribe with ${state.selectedOption.label} — ${state.selectedOption.price}",
                    onClick = { viewModel.purchaseSelected(activity) },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }

        // Error message
        state.errorMessage?.let { error ->
            Spacer(Modifier.height(8.dp))
            // This is shown only when errorMessage is non-null; a null message adds neither the
            // text nor its 8dp spacer, so the content below shifts up.
            Text(
                text = error,
                color = AlertStrict,
                fontSize = 13.sp,
                modifier = Modifier.padding(horizontal = 20.dp),
            )
        }

        Spacer(Modifier.height(12.dp))

        // Restore purchases link
        Text(
            text = "Restore Purchases",
            color = CyanAccent,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .clickable { viewModel.restorePurchases() }
                .padding(8.dp),
        )

        // The store name from state is repeated in the legal text below, matching the plan
        // selector heading.
        Spacer(Modifier.height(8.dp))

        // Legal text
        Text(
            text = "Purchases are securely processed by ${state.storeName}. Auto-renews unless cancelled 24h before renewal.",
            color = TextMuted,
            fontSize = 11.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(horizontal = 24.dp).fillMaxWidth(),
        )
    }
}

@Composable
private fun FeatureComparisonTable() {
    // Each Triple is read as feature, Free value, Pro value, in that order, by the destructuring
    // below. The rows are fixed text and are not derived from any state.
    val rows = listOf(
        Triple("Strict Mode Duration", "Max 2 Hours", "Unlimited"),
        Triple("Shielded Blocked Apps", "Max 3 Apps", "Unlimited"),
        Triple("Custom Focus Profiles", "Max 2 Profiles", "Unlimited"),
        Triple("Website & Domain Blocking", "Basic", "Advanced"),
        Triple("Notification Shield", "No", "Yes"),
        Triple("Adaptive 5s→30s Friction", "5s fixed", "Dynamic"),
        Triple("Automated Looping Routines", "1 Schedule", "Unlimited"),
    )

    Card(
        modifier = Modifier
            .padding(horizontal = 20.dp)
            .fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = DeepSurface),
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            // The header uses the same layout as the data rows: a weighted first column and two
            // fixed 70dp columns. Changing one without the other misaligns the table.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                Text("Feature", modifier = Modifier.weight(1f), color = TextMuted, fontSize = 12.sp)
                Text("Free", modifier = Modifier.width(70.dp), color = TextSecondary, fontSize = 12.sp, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center)
                Text("Pro", modifier = Modifier.width(70.dp), color = CyanAccent, fontSize = 12.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
            }
            Spacer(Modifier.height(8.dp))
            // The destructured names follow Triple's first, second and third components, so
            // reordering the strings above swaps the columns.
            rows.forEach { (feature, free, pro) ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 4.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(feature, modifier = Modifier.weight(1f), color = TextPrimary, fontSize = 12.sp)
                    Text(free, modifier = Modifier.width(70.dp), color = TextSecondary, fontSize = 11.sp, textAlign = TextAlign.Center)
                    Text(pro, modifier = Modifier.width(70.dp), color = CyanAccent, fontSize = 11.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
                }
            }
        }
    }
}

@Composable
private fun PlanOptionCard(
    option: PaywallOption,
    isSelected: Boolean,
    onClick: () -> Unit,
) {
    // Selection changes three things together: border color, border width (2dp instead of 1dp) and
    // a faint cyan background instead of ElevatedSurface.
    val borderColor = if (isSelected) CyanAccent else SubtleBorder
    val bg = if (isSelected) CyanAccent.copy(alpha = 0.08f) else ElevatedSurface

    // padding comes first in the modifier chain, so the 20dp side margins lie outside the
    // clickable and bordered area. The border uses the same 12dp rounded shape as the Card, so it
    // follows the card's corners.
    Card(
        modifier = Modifier
            .padding(horizontal = 20.dp)
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .border(
                BorderStroke(if (isSelected) 2.dp else 1.dp, borderColor),
                RoundedCornerShape(12.dp),
            ),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = bg),
    ) {
        // SpaceBetween pushes the name and per-month text to the left edge and the price block to
        // the right edge of the card.
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column {
                Text(option.label, color = TextPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                Text(option.perMonth, color = TextMuted, fontSize = 12.sp)
            }
            Column(horizontalAlignment = Alignment.End) {
                // The price turns cyan only on the selected card, repeating the border highlight
                // in the text.
                Text(option.price, color = if (isSelected) CyanAccent else TextPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                // The badge is tied to the YEARLY entry by identity, not computed from prices, so
                // it stays on that card whatever prices the options carry.
                if (option == PaywallOption.YEARLY) {
                    Text("BEST VALUE", color = EmeraldFocus, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}

@Composable
private fun PurchaseSuccessScreen(onDismiss: () -> Unit) {
    // Unlike the paywall, this layout does not scroll; its content is centered vertically and
    // horizontally with 32dp padding on every side.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(ObsidianBg)
            .padding(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        // The icon is the same star as in the paywall header at twice the size, again decorative,
        // with no content description.
        Icon(Icons.Default.Star, contentDescription = null, modifier = Modifier.size(72.dp), tint = CyanAccent)
        Spacer(Modifier.height(24.dp))
        Text("Welcome to Pro!", color = TextPrimary, fontSize = 28.sp, fontWeight = FontWeight.ExtraBold)
        Spacer(Modifier.height(8.dp))
        Text(
            "Unlimited Strict Mode, unlimited app blocking, looping schedules,\nand deep analytics are now active.",
            color = TextSecondary,
            fontSize = 14.sp,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(36.dp))
        // The button calls the same onDismiss as the paywall's close icon and makes no view-model
        // call, so the success state stays unchanged in the view model after dismissal.
        AegisPrimaryButton(text = "Start Focusing", onClick = onDismiss, modifier = Modifier.fillMaxWidth())
    }
}
