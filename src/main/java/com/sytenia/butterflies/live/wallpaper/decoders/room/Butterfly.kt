/*
 * One Room row per butterfly id, keyed by bfID, holding a text payload.
 */
package com.sytenia.butterflies.live.wallpaper.decoders.room

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class Butterfly(
    @PrimaryKey val bfID : Int,
    val data: String)
