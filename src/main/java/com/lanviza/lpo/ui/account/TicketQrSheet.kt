/*
 * Shows a modal bottom sheet with a QR code built from a ticket payload. The string is encoded
 * once per distinct payload into a 512-pixel square bitmap, which is drawn inside a white frame.
 * The button and any dismissal of the sheet both call onDismiss only. The sheet does not remove
 * itself, so the caller must stop composing it for it to go away.
 */
package com.lanviza.lpo.ui.account

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.lanviza.lpo.ui.theme.LpoAccent
import com.lanviza.lpo.ui.theme.LpoBackground

// Нижняя шторка с QR-кодом билета
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TicketQrSheet(qrData: String, onDismiss: () -> Unit) {
    // Encoded once per payload. Callers may pass "" when the cache is empty; zxing refuses empty
    // contents, so that case draws no code instead of throwing.
    val qrBitmap = remember(qrData) { if (qrData.isBlank()) null else encodeQr(qrData, 512) }

    // Swiping the sheet down or tapping outside calls onDismiss, the same as the button below.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        containerColor = LpoBackground,
        dragHandle = ComposableSingletonsTicketQrSheetKt.dragHandle
    ) {
        // Centres the title, code, hint and button in one column, with extra bottom padding so the
        // button stays clear of the sheet's edge.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp)
                .padding(bottom = 32.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = "Ваш билет",
                color = Color.Black,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleLarge
            )
            // 24dp gap between the title and the code frame.
            Spacer(Modifier.height(24.dp))

            // White frame keeps the quiet zone around the code on any background.
            Box(
                modifier = Modifier
                    .size(264.dp)
                    .background(Color.White, RoundedCornerShape(12.dp))
                    .padding(12.dp),
                contentAlignment = Alignment.Center
            ) {
                // The frame is 264dp with 12dp padding on each side, leaving 240dp inside, which
                // is exactly the image size. With a blank payload the white frame is still drawn
                // empty, so the sheet keeps the same height.
                if (qrBitmap != null) {
                    // The 512-pixel bitmap is scaled to fit 240dp.
                    Image(
                        bitmap = qrBitmap,
                        contentDescription = "QR-код билета",
                        modifier = Modifier.size(240.dp)
                    )
                }
            }

            // 16dp gap between the code and the hint below it.
            Spacer(Modifier.height(16.dp))
            Text(
                text = "Покажите этот код на входе",
                color = Color.Gray,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyMedium
            )
            // 24dp gap before the button.
            Spacer(Modifier.height(24.dp))

            // Full-width, 50dp-high button with the accent colour; it only calls onDismiss.
            Button(
                onClick = onDismiss,
                modifier = Modifier.fillMaxWidth().height(50.dp),
                colors = ButtonDefaults.buttonColors(containerColor = LpoAccent),
                content = ComposableSingletonsTicketQrSheetKt.confirmButtonText
            )
        }
    }
}

// Draws the QR matrix pixel by pixel: black modules on a white field.
private fun encodeQr(data: String, size: Int): ImageBitmap {
    // The size is passed as both width and height, so the matrix is read as a size-by-size square
    // grid of dark and light modules.
    val matrix = QRCodeWriter().encode(data, BarcodeFormat.QR_CODE, size, size)
    // Row-major buffer: pixel (x, y) sits at y * size + x. For example, x = 3 and y = 2 give 2 *
    // 512 + 3 = 1027.
    val pixels = IntArray(size * size)
    for (y in 0 until size) {
        for (x in 0 until size) {
            // matrix.get takes the column first and the row second, matching the x, y loop order.
            pixels[y * size + x] = if (matrix.get(x, y)) android.graphics.Color.BLACK else android.graphics.Color.WHITE
        }
    }
    // ARGB_8888 keeps the exact black and white values written above.
    val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
    // The stride equals size because each row in the array is exactly size pixels long with no
    // gap.
    bitmap.setPixels(pixels, 0, size, 0, 0, size, size)
    // Wraps the Android bitmap so Compose's Image can draw it.
    return bitmap.asImageBitmap()
}
