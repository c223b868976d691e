/*
 * Reads, replaces and deletes Petals rows by id, with helpers that store and fetch only the
 * presence flag.
 */
package com.sytenia.butterflies.live.wallpaper.decoders.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface PetalsDao {
    @Query("SELECT * FROM Petals WHERE ptID = :id")
    fun get(id: Int): Petals

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(petals: Petals)

    /**
     * Because insert uses REPLACE, setting the flag again for an id overwrites the earlier value.
     */
    fun storePetalPresence(id: Int, flag: Boolean) {
        insert(Petals(id, flag))
    }

    @Query("DELETE FROM Petals WHERE ptID = :id")
    fun deleteRecord(id: Int)

    /**
     * A NullPointerException while reading the row becomes null, so there are three results: true,
     * false or nothing stored.
     */
    fun getPetalsPresence(id: Int): Boolean? {
        return try {
            get(id).presence
        } catch (e: NullPointerException) {
            null
        }
    }
}
