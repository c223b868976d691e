/*
 * Persists one float speed per integer flower id in the Flowers table. Like the other DAOs, it
 * uses an insert-or-replace adapter, a shared prepared delete statement and a single-row lookup
 * that returns null when the id is absent. Each write is wrapped in a transaction on the database
 * given to the constructor.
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

public final class FlowersDao_Impl implements FlowersDao {
    private final RoomDatabase __db;
    /**
     * INSERT OR REPLACE means storing a Flowers row with an existing fwID overwrites the old
     * speed.
     */
    private final EntityInsertionAdapter<Flowers> __insertionAdapterOfFlowers;
    private final SharedSQLiteStatement __preparedStmtOfDeleteRecord;

    public FlowersDao_Impl(RoomDatabase database) {
        this.__db = database;
        this.__insertionAdapterOfFlowers = new EntityInsertionAdapter<Flowers>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `Flowers` (`fwID`,`speed`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Flowers flowers) {
                // speed is widened from float to double for the REAL column and narrowed back by
                // getFloat in get; for example 0.1f is stored as 0.10000000149011612 and reads
                // back as 0.1f.
                statement.bindLong(1, flowers.getFwID());
                statement.bindDouble(2, flowers.getSpeed());
            }
        };
        this.__preparedStmtOfDeleteRecord = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // SQLite compares table names without regard to case, so flowers here and Flowers
                // in the schema name the same table; the lookup in get relies on the same rule.
                return "DELETE FROM flowers WHERE fwID = ?";
            }
        };
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public void deleteRecord(int id) {
        this.__db.assertNotSuspendingTransaction();
        // The shared statement is released after the transaction ends, also on failure, so it
        // stays reusable; an unknown id deletes zero rows.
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
    public Flowers get(int id) {
        Flowers flowers;
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM flowers WHERE fwID = ?", 1);
        query.bindLong(1, id);
        this.__db.assertNotSuspendingTransaction();
        // The cursor and the pooled query are always returned in finally.
        Cursor cursor = DBUtil.query(this.__db, query, false, null);
        try {
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fwID");
            int speedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "speed");
            // fwID is the primary key, so at most one row is read; when none is found the result
            // is null.
            if (cursor.moveToFirst()) {
                flowers = new Flowers(cursor.getInt(idIndex), cursor.getFloat(speedIndex));
            } else {
                flowers = null;
            }
            return flowers;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public Float getFlowerSpeed(int flowerId) {
        // Defers to the interface's default body with this DAO as the receiver, as
        // storeFlowerSpeed does.
        return FlowersDao.DefaultImpls.getFlowerSpeed(this, flowerId);
    }

    @Override
    public void insert(Flowers flowers) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfFlowers.insert(flowers);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void storeFlowerSpeed(int flowerId, float speed) {
        FlowersDao.DefaultImpls.storeFlowerSpeed(this, flowerId, speed);
    }
}
