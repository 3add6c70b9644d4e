/*
 * Shows an error message in red with a Retry button beside it that invokes the caller's onRetry,
 * laid out in a left-to-right row aligned to the top.
 */
package com.ralvonex.ballylivetv.feature.presentation.home.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Button
import androidx.tv.material3.Text

@Composable
fun HomeErrorBanner(
    message: String,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Padding before the clip gives a 16dp outer margin and padding after it a 12dp inner inset;
    // no background is drawn inside the rounded shape.
    Row(
        modifier = modifier
            .padding(16.dp)
            .clip(RoundedCornerShape(10.dp))
            .padding(12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // The 12dp end padding keeps the message text apart from the button.
        Text(
            text = message,
            modifier = Modifier.padding(end = 12.dp),
            color = Color.Red
        )

        Button(onClick = onRetry) {
            Text("Retry")
        }
    }
}
