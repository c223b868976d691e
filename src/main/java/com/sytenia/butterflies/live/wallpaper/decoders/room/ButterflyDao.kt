/*
 * Reads, replaces and deletes Butterfly rows by id, with helpers that turn a plain (id, string)
 * pair into the entity and back.
 */
package com.sytenia.butterflies.live.wallpaper.decoders.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface ButterflyDao {

    @Query("SELECT * FROM Butterfly WHERE bfID = :id")
    fun get(id : Int) : Butterfly

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(butterflyData: Butterfly)

    /**
     * Because insert uses REPLACE, storing an id that already exists overwrites its data instead
     * of failing.
     */
    fun insertButterflyData(id : Int, json : String) {
        insert(Butterfly(id,json))
    }

    @Query("DELETE FROM Butterfly WHERE bfID = :id")
    fun deleteRecord(id : Int)

    /**
     * Any NullPointerException raised while reading the row, such as one caused by a missing id,
     * becomes null for the caller.
     */
    fun getButterflyData(id : Int) : String? {
        return try { get(id).data } catch (e : NullPointerException) { null }
    }
}
