/*
 * Reads and writes rows of the butterflies table, each an integer bfID keyed to one data string.
 * Inserts go through an adapter that replaces any row with the same bfID, and deletes reuse one
 * shared prepared statement. Lookups return the first matching row or null. Each write runs in its
 * own transaction on the database passed to the constructor, and the two data helpers defer to the
 * interface's default bodies.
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

public final class ButterflyDao_Impl implements ButterflyDao {
    private final RoomDatabase __db;
    /**
     * Built once per DAO; INSERT OR REPLACE means storing a Butterfly whose bfID already exists
     * overwrites that row instead of failing.
     */
    private final EntityInsertionAdapter<Butterfly> __insertionAdapterOfButterfly;
    private final SharedSQLiteStatement __preparedStmtOfDeleteRecord;

    public ButterflyDao_Impl(RoomDatabase database) {
        this.__db = database;
        this.__insertionAdapterOfButterfly = new EntityInsertionAdapter<Butterfly>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `butterflies` (`bfID`,`data`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Butterfly butterfly) {
                statement.bindLong(1, butterfly.getBfID());
                // A null data string is bound as SQL NULL instead of being passed to bindString.
                if (butterfly.getData() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, butterfly.getData());
                }
            }
        };
        this.__preparedStmtOfDeleteRecord = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM butterflies WHERE bfID = ?";
            }
        };
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public void deleteRecord(int id) {
        this.__db.assertNotSuspendingTransaction();
        // acquire hands out the shared compiled statement; release in finally returns it even when
        // the delete throws, so the next call can reuse it. An id with no row deletes nothing and
        // raises no error.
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
    public Butterfly get(int id) {
        Butterfly butterfly;
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM butterflies WHERE bfID = ?", 1);
        query.bindLong(1, id);
        this.__db.assertNotSuspendingTransaction();
        // The cursor and the pooled query object are both given back in finally, whether the read
        // succeeds or throws.
        Cursor cursor = DBUtil.query(this.__db, query, false, null);
        try {
            // Columns are located by name, and a missing column throws instead of reading a wrong
            // index.
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "bfID");
            int dataIndex = CursorUtil.getColumnIndexOrThrow(cursor, "data");
            // bfID is the primary key, so at most one row matches; an empty result yields null.
            if (cursor.moveToFirst()) {
                int bfId = cursor.getInt(idIndex);
                String data = cursor.isNull(dataIndex) ? null : cursor.getString(dataIndex);
                butterfly = new Butterfly(bfId, data);
            } else {
                butterfly = null;
            }
            return butterfly;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public String getButterflyData(int butterflyId) {
        // Delegates to the interface's default body with this DAO as the receiver;
        // insertButterflyData below does the same.
        return ButterflyDao.DefaultImpls.getButterflyData(this, butterflyId);
    }

    @Override
    public void insert(Butterfly butterfly) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfButterfly.insert(butterfly);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void insertButterflyData(int butterflyId, String data) {
        ButterflyDao.DefaultImpls.insertButterflyData(this, butterflyId, data);
    }
}
