/*
 * One Room row per petal id, keyed by ptID, holding a presence flag.
 */
package com.sytenia.butterflies.live.wallpaper.decoders.room

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class Petals(
    @PrimaryKey val ptID: Int,
    val presence: Boolean
)
