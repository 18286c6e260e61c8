/*
 * Maps a zone's name to the drawable shown for it, after capitalising the first letter, so
 * lowercase and capitalised names pick the same image. Icon names map to combined_zone drawables,
 * colour names to zone_background drawables, and any other name falls back to zone_background_1.
 */
package ru.jaltatec.tracker.core.utils

import android.content.Context
import android.graphics.drawable.Drawable

import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

import java.util.Locale

import ru.jaltatec.tracker.R

object ZoneImageFactory {
    @DrawableRes
    fun getZoneImageRes(zone: String): Int {
        // Only the first character changes, using the default locale. For example, "photo" becomes
        // "Photo" and matches, but "PHOTO" stays as it is and falls to the default. An empty
        // string stays empty.
        val zoneName = zone.replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() }
        // Matching is exact, so names with extra spaces or other spellings also fall to the else
        // branch.
        return when (zoneName) {
            "Photo" -> R.drawable.combined_zone_3
            "Gym" -> R.drawable.combined_zone_4
            "Bike" -> R.drawable.combined_zone_5
            "Park" -> R.drawable.combined_zone_6
            "Car" -> R.drawable.combined_zone_7
            "Theater" -> R.drawable.combined_zone_8
            "Swimming" -> R.drawable.combined_zone_9
            "Club" -> R.drawable.combined_zone_10
            "Music" -> R.drawable.combined_zone_11
            "Flag" -> R.drawable.combined_zone_12
            "Cross" -> R.drawable.combined_zone_13
            "Home" -> R.drawable.combined_zone_14
            "Guitar" -> R.drawable.combined_zone_15
            "Crowd" -> R.drawable.combined_zone_16
            "School" -> R.drawable.combined_zone_17
            "Drawing" -> R.drawable.combined_zone_18

            "Red" -> R.drawable.zone_background_5
            "Yellow" -> R.drawable.zone_background_10
            "Green" -> R.drawable.zone_background_14
            "Gray" -> R.drawable.zone_background_15
            "Brown" -> R.drawable.zone_background_16
            "Purple" -> R.drawable.zone_background_17
            "Emerald" -> R.drawable.zone_background_3
            else -> R.drawable.zone_background_1
        }
    }

    /**
     * Returns whatever ContextCompat.getDrawable gives for the chosen id, typed as nullable.
     */
    fun getZoneImage(zone: String, context: Context): Drawable? {
        return ContextCompat.getDrawable(context, getZoneImageRes(zone))
    }
}
