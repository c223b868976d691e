/*
 * Reads, replaces and deletes Flowers rows by id, with helpers that store and fetch only the speed
 * value.
 */
package com.sytenia.butterflies.live.wallpaper.decoders.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface FlowersDao {
    @Query("SELECT * FROM Flowers WHERE fwID = :id")
    fun get(id : Int) : Flowers

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(flowers: Flowers)

    /**
     * Because insert uses REPLACE, saving a speed for an existing id overwrites the previous
     * speed.
     */
    fun storeFlowerSpeed(id: Int, speed : Float){
        insert(Flowers(id,speed))
    }

    @Query("DELETE FROM Flowers WHERE fwID = :id")
    fun deleteRecord(id : Int)

    /**
     * A NullPointerException while reading the row becomes null, so a caller can treat null as "no
     * speed stored".
     */
    fun getFlowerSpeed(id: Int): Float? {
        return try {
            get(id).speed
        } catch (e:NullPointerException) {
            null
        }
    }
}
