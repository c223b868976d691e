/*
 * Tests of the Room settings store and of the decoder that combines packaged wallpaper data with
 * stored changes. The first test checks the same steps on all three DAOs for one id, 4242: nothing
 * stored reads as null, storing twice keeps the second value, and deleting brings back null. The
 * second test writes a database file, sets its SQLite version by hand and reopens it through Room
 * to see that rows survive at version 3. The third test reads id 1000 through DecryptButterfly
 * with and without stored rows, to show that stored values win and that reading alone never writes
 * a row.
 */
package com.sytenia.butterflies.live.wallpaper.decoders

import org.robolectric.RuntimeEnvironment
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.room.Room
import com.sytenia.butterflies.live.wallpaper.decoders.room.AppDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DecodersTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun databaseStoresReplacesAndDeletesEachSetting() {
        // The shared app database; 4242 is an id used by no other test here, so the rows start out
        // missing.
        val db = AppDatabase.getDatabase(context)
        assertNull(db.butterflyDao().getButterflyData(4242))
        assertNull(db.flowersDao().getFlowerSpeed(4242))
        assertNull(db.petalsDao().getPetalsPresence(4242))

        db.butterflyDao().insertButterflyData(4242, "{\"bfChosen\":[1]}")
        // A second insert for the same id replaces the first, so the read gets [2] and no error is
        // raised for a duplicate.
        db.butterflyDao().insertButterflyData(4242, "{\"bfChosen\":[2]}")
        db.flowersDao().storeFlowerSpeed(4242, 2.5f)
        db.petalsDao().storePetalPresence(4242, false)
        assertEquals("{\"bfChosen\":[2]}", db.butterflyDao().getButterflyData(4242))
        assertEquals(2.5f, db.flowersDao().getFlowerSpeed(4242)!!, 0f)
        assertEquals(false, db.petalsDao().getPetalsPresence(4242))

        db.butterflyDao().deleteRecord(4242)
        db.flowersDao().deleteRecord(4242)
        db.petalsDao().deleteRecord(4242)
        assertNull(db.butterflyDao().getButterflyData(4242))
        assertNull(db.flowersDao().getFlowerSpeed(4242))
        assertNull(db.petalsDao().getPetalsPresence(4242))
    }

    @Test
    fun databaseFileAtTheDeclaredVersionKeepsItsRows() {
        // A separate file, kept.db, built with allowMainThreadQueries because the test runs its
        // queries on the main thread, where Room otherwise throws.
        fun open() = Room.databaseBuilder(context, AppDatabase::class.java, "kept.db").fallbackToDestructiveMigration().allowMainThreadQueries().build()
        // The database is closed so that the raw SQLite connection below can open the same file
        // and change it.
        open().apply { butterflyDao().insertButterflyData(1, "{}"); close() }
        // a file written by the app at its declared schema version 3
        SQLiteDatabase.openDatabase(context.getDatabasePath("kept.db").path, null, 0).use { it.version = 3 }
        val db = open()
        assertEquals("{}", db.butterflyDao().getButterflyData(1))
        db.close()
    }

    @Test
    fun plainDataReadsTheAssetAndAppliesStoredOverrides() {
        val db = AppDatabase.getDatabase(context)
        // Any rows left from another test are cleared first, so the first read gets the packaged
        // values.
        listOf(1000).forEach { db.butterflyDao().deleteRecord(it); db.flowersDao().deleteRecord(it); db.petalsDao().deleteRecord(it) }
        val plain = DecryptButterfly().getNotEncryptedData(context, 1000)
        assertEquals(1000, plain.id)
        assertTrue(plain.petals.presenceVar)
        // The packaged speed is kept here so the last read can be compared with it after the
        // stored rows are gone.
        val packagedSpeed = plain.flowers.fwSpeed

        // Stored butterfly settings are a JSON string; the read below must take bfChosen and
        // bfQuantity from it rather than from the asset.
        db.butterflyDao().insertButterflyData(1000, "{\"bfChosen\":[3],\"bfQuantity\":[7],\"bfSize\":[1.5],\"bfRange\":2.0,\"bfAmbientLight\":[1,1,1,1],\"bfDirLight\":0.5,\"bfSpeed\":1.0}")
        db.flowersDao().storeFlowerSpeed(1000, 9f)
        db.petalsDao().storePetalPresence(1000, false)
        val stored = DecryptButterfly().getNotEncryptedData(context, 1000)
        assertEquals(listOf(3), stored.butterfly!!.bfChosen)
        assertEquals(listOf(7), stored.butterfly!!.bfQuantity)
        assertEquals(9f, stored.flowers.fwSpeed!!, 0f)
        assertEquals(false, stored.petals.presenceVar)

        // reading never writes: without stored rows the packaged values come back
        listOf(1000).forEach { db.butterflyDao().deleteRecord(it); db.flowersDao().deleteRecord(it); db.petalsDao().deleteRecord(it) }
        // A read with no rows stored, followed by a check that it did not write a flower speed row
        // of its own.
        DecryptButterfly().getNotEncryptedData(context, 1000)
        assertNull(db.flowersDao().getFlowerSpeed(1000))
        assertEquals(packagedSpeed, DecryptButterfly().getNotEncryptedData(context, 1000).flowers.fwSpeed)
    }
}
