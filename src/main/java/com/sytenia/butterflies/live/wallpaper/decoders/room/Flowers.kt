/*
 * One Room row per flower id, keyed by fwID, holding a float speed.
 */
package com.sytenia.butterflies.live.wallpaper.decoders.room

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class Flowers(
    @PrimaryKey val fwID : Int,
    val speed: Float
)
