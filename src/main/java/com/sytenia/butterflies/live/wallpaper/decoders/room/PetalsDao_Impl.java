/*
 * Persists one boolean presence flag per integer petal id in the Petals table, stored as an
 * INTEGER. Writes go through an insert-or-replace adapter or a shared prepared delete, each in its
 * own transaction on the given database. get reads back the single row for an id, or null when
 * there is none.
 */
package com.sytenia.butterflies.live.wallpaper.decoders.room;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

public final class PetalsDao_Impl implements PetalsDao {
    private final RoomDatabase __db;
    /**
     * INSERT OR REPLACE lets a second write for the same ptID overwrite the earlier flag instead
     * of failing.
     */
    private final EntityInsertionAdapter<Petals> __insertionAdapterOfPetals;
    private final SharedSQLiteStatement __preparedStmtOfDeleteRecord;

    public PetalsDao_Impl(RoomDatabase database) {
        this.__db = database;
        this.__insertionAdapterOfPetals = new EntityInsertionAdapter<Petals>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `Petals` (`ptID`,`presence`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Petals petals) {
                statement.bindLong(1, petals.getPtID());
                // true is written as 1 and false as 0, since the column holds integers.
                statement.bindLong(2, petals.getPresence() ? 1L : 0L);
            }
        };
        this.__preparedStmtOfDeleteRecord = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // petals matches the Petals table because SQLite compares table names without
                // regard to case; the query in get uses the same lower-case name.
                return "DELETE FROM petals WHERE ptID = ?";
            }
        };
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public void deleteRecord(int id) {
        this.__db.assertNotSuspendingTransaction();
        // The shared statement is released in finally after the transaction ends, so a failing
        // delete does not keep it; an unknown id simply removes zero rows.
        SupportSQLiteStatement acquire = this.__preparedStmtOfDeleteRecord.acquire();
        acquire.bindLong(1, id);
        this.__db.beginTransaction();
        try {
            acquire.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteRecord.release(acquire);
        }
    }

    @Override
    public Petals get(int id) {
        Petals petals;
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM petals WHERE ptID = ?", 1);
        query.bindLong(1, id);
        this.__db.assertNotSuspendingTransaction();
        // Both the cursor and the pooled query are given back in finally, on success or on an
        // exception.
        Cursor cursor = DBUtil.query(this.__db, query, false, null);
        try {
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ptID");
            int presenceIndex = CursorUtil.getColumnIndexOrThrow(cursor, "presence");
            // ptID is the primary key, so only one row can match; an absent id returns null.
            if (cursor.moveToFirst()) {
                int ptId = cursor.getInt(idIndex);
                // Any nonzero stored value reads as true, not just 1: a stored 5 comes back true,
                // and only 0 gives false.
                boolean presence = true;
                if (cursor.getInt(presenceIndex) == 0) {
                    presence = false;
                }
                petals = new Petals(ptId, presence);
            } else {
                petals = null;
            }
            return petals;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public Boolean getPetalsPresence(int petalId) {
        // Defers to the interface's default body with this DAO as the receiver; storePetalPresence
        // does the same.
        return PetalsDao.DefaultImpls.getPetalsPresence(this, petalId);
    }

    @Override
    public void insert(Petals petals) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfPetals.insert(petals);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void storePetalPresence(int petalId, boolean presence) {
        PetalsDao.DefaultImpls.storePetalPresence(this, petalId, presence);
    }
}
