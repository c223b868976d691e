/*
 * Keeps one shared Room database over the Petals, Butterfly and Flowers tables and hands out a DAO
 * for each.
 */
package com.sytenia.butterflies.live.wallpaper.decoders.room

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(
    version = 3,
    exportSchema = true,
    entities = [Petals::class, Butterfly::class, Flowers::class]
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun petalsDao(): PetalsDao
    abstract fun butterflyDao(): ButterflyDao
    abstract fun flowersDao(): FlowersDao
    companion object {
        @Volatile private var INSTANCE: AppDatabase? = null
        /**
         * The first read skips the lock, and the second read inside synchronized makes two threads
         * racing on the first call build only one instance. The application context is used so
         * that no caller's context is held.
         */
        fun getDatabase(context: Context): AppDatabase = INSTANCE ?: synchronized(this) {
            INSTANCE ?: Room.databaseBuilder(
                context.applicationContext,
                AppDatabase::class.java,
                "database.db"
            ).fallbackToDestructiveMigration().allowMainThreadQueries().build().also { INSTANCE = it }
        }
    }
}
