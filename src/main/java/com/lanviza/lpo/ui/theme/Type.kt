/*
 * Builds three font families from bundled resources and a Material Typography that uses Steclo for
 * headlines, titles and labels and SF for body text; styles not set here keep the Material
 * defaults.
 */
package com.lanviza.lpo.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.lanviza.lpo.R

/* FONTS */
val Steclo = FontFamily(
    Font(R.font.steclo_light, FontWeight.Light),
    Font(R.font.steclo_regular, FontWeight.Normal),
    Font(R.font.steclo_bold, FontWeight.Bold)
)

val SF = FontFamily(
    Font(R.font.sf_light, FontWeight.Light),
    Font(R.font.sf_regular, FontWeight.Normal),
    Font(R.font.sf_bold, FontWeight.Bold)
)

/**
 * Only a bold face is bundled, so Compose's weight matching falls back to it for any weight
 * requested from this family.
 */
val Montserrat = FontFamily(
    Font(R.font.montserrat_extrabold, FontWeight.Bold)
)

/**
 * Headline, title and body styles fix their colour to LpoText, but labelLarge sets none, so it
 * takes the colour supplied by the component drawing it, such as a button's content colour.
 */
val Typography = Typography(
    // --- Заголовки шрифтом Steclo ---
    headlineLarge = TextStyle( // Большие заголовки
        fontSize = 36.sp,
        fontWeight = FontWeight.Bold,
        color = LpoText,
        fontFamily = Steclo
    ),
    titleLarge = TextStyle( // Заголовки секций
        fontSize = 30.sp,
        fontWeight = FontWeight.Bold,
        color = LpoText,
        fontFamily = Steclo
    ),

    // --- Основной текст шрифтом SF ---
    bodyLarge = TextStyle(
        fontSize = 22.sp,
        fontWeight = FontWeight.Normal,
        color = LpoText,
        fontFamily = SF
    ),
    bodyMedium = TextStyle(
        fontSize = 16.sp,
        fontWeight = FontWeight.Normal,
        color = LpoText,
        fontFamily = SF
    ),

    // --- Мелкий текст/подписи ---
    labelLarge = TextStyle(
        fontSize = 20.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = Steclo
    )
)
