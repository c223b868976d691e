/*
 * Backs the app's Room database with three single-key tables (butterflies, Flowers, Petals) and
 * hands out one lazily built DAO per table. SchemaDelegate is driven by the RoomOpenHelper that
 * createOpenHelper wires in. It creates or drops the tables, checks that the on-disk columns match
 * the expected layout, and forwards lifecycle events to the registered callbacks. The invalidation
 * tracker watches the same three tables. clearAllTables empties them in one transaction before
 * compacting the file.
 */
package com.sytenia.butterflies.live.wallpaper.decoders.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public final class AppDatabase_Impl extends AppDatabase {

    /**
     * Each DAO field starts null and is filled once by its getter; volatile lets the getter's
     * unlocked first check see an instance already published by another thread.
     */
    private volatile ButterflyDao _butterflyDao;

    private volatile FlowersDao _flowersDao;

    private volatile PetalsDao _petalsDao;

    class SchemaDelegate extends RoomOpenHelper.Delegate {
        SchemaDelegate(int version) {
            super(version);
        }

        @Override
        public void createAllTables(SupportSQLiteDatabase db) {
            // Each table has an INTEGER primary key and one NOT NULL value column; these
            // definitions must stay in step with the expected TableInfo built in onValidateSchema,
            // or validation fails when the database is next opened.
            db.execSQL("CREATE TABLE IF NOT EXISTS `butterflies` (`bfID` INTEGER NOT NULL, `data` TEXT NOT NULL, PRIMARY KEY(`bfID`))");
            db.execSQL("CREATE TABLE IF NOT EXISTS `Flowers` (`fwID` INTEGER NOT NULL, `speed` REAL NOT NULL, PRIMARY KEY(`fwID`))");
            db.execSQL("CREATE TABLE IF NOT EXISTS `Petals` (`ptID` INTEGER NOT NULL, `presence` INTEGER NOT NULL, PRIMARY KEY(`ptID`))");
            // The master table keeps a single row, id 42, holding the schema identity hash that
            // RoomOpenHelper reads back on later opens.
            db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
            db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a68c035954368c6aed65c584eec6a801')");
        }

        @Override
        public void dropAllTables(SupportSQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS `butterflies`");
            db.execSQL("DROP TABLE IF EXISTS `Flowers`");
            db.execSQL("DROP TABLE IF EXISTS `Petals`");
            // Callbacks are told only after all three tables have been dropped.
            if (AppDatabase_Impl.this.mCallbacks != null) {
                int size = AppDatabase_Impl.this.mCallbacks.size();
                for (int i = 0; i < size; i++) {
                    AppDatabase_Impl.this.mCallbacks.get(i).onDestructiveMigration(db);
                }
            }
        }

        @Override
        protected void onCreate(SupportSQLiteDatabase db) {
            if (AppDatabase_Impl.this.mCallbacks != null) {
                int size = AppDatabase_Impl.this.mCallbacks.size();
                for (int i = 0; i < size; i++) {
                    AppDatabase_Impl.this.mCallbacks.get(i).onCreate(db);
                }
            }
        }

        @Override
        public void onOpen(SupportSQLiteDatabase db) {
            // mDatabase is set and the invalidation tracker is initialised before any callback
            // runs, so a callback's onOpen can already reach the database through this
            // RoomDatabase.
            AppDatabase_Impl.this.mDatabase = db;
            AppDatabase_Impl.this.internalInitInvalidationTracker(db);
            if (AppDatabase_Impl.this.mCallbacks != null) {
                int size = AppDatabase_Impl.this.mCallbacks.size();
                for (int i = 0; i < size; i++) {
                    AppDatabase_Impl.this.mCallbacks.get(i).onOpen(db);
                }
            }
        }

        @Override
        public void onPreMigrate(SupportSQLiteDatabase db) {
            DBUtil.dropFtsSyncTriggers(db);
        }

        @Override
        protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
            // Each expected column gives name, SQL type, not-null flag and primary-key position (1
            // for the id column, 0 for the value column); the two empty sets mean no foreign keys
            // and no indices are expected. Tables are checked in order, and the first mismatch
            // returns failure with both the expected and the found layout in the message.
            HashMap butterfliesColumns = new HashMap(2);
            butterfliesColumns.put("bfID", new TableInfo.Column("bfID", "INTEGER", true, 1, null, 1));
            butterfliesColumns.put("data", new TableInfo.Column("data", "TEXT", true, 0, null, 1));
            TableInfo butterfliesExpected = new TableInfo("butterflies", butterfliesColumns, new HashSet(0), new HashSet(0));
            TableInfo butterfliesFound = TableInfo.read(db, "butterflies");
            if (!butterfliesExpected.equals(butterfliesFound)) {
                return new RoomOpenHelper.ValidationResult(false, "butterflies(com.sytenia.butterflies.live.wallpaper.decoders.room.Butterfly).\n Expected:\n" + butterfliesExpected + "\n Found:\n" + butterfliesFound);
            }
            HashMap flowersColumns = new HashMap(2);
            flowersColumns.put("fwID", new TableInfo.Column("fwID", "INTEGER", true, 1, null, 1));
            flowersColumns.put("speed", new TableInfo.Column("speed", "REAL", true, 0, null, 1));
            TableInfo flowersExpected = new TableInfo("Flowers", flowersColumns, new HashSet(0), new HashSet(0));
            TableInfo flowersFound = TableInfo.read(db, "Flowers");
            if (!flowersExpected.equals(flowersFound)) {
                return new RoomOpenHelper.ValidationResult(false, "Flowers(com.sytenia.butterflies.live.wallpaper.decoders.room.Flowers).\n Expected:\n" + flowersExpected + "\n Found:\n" + flowersFound);
            }
            HashMap petalsColumns = new HashMap(2);
            petalsColumns.put("ptID", new TableInfo.Column("ptID", "INTEGER", true, 1, null, 1));
            petalsColumns.put("presence", new TableInfo.Column("presence", "INTEGER", true, 0, null, 1));
            TableInfo petalsExpected = new TableInfo("Petals", petalsColumns, new HashSet(0), new HashSet(0));
            TableInfo petalsFound = TableInfo.read(db, "Petals");
            if (!petalsExpected.equals(petalsFound)) {
                return new RoomOpenHelper.ValidationResult(false, "Petals(com.sytenia.butterflies.live.wallpaper.decoders.room.Petals).\n Expected:\n" + petalsExpected + "\n Found:\n" + petalsFound);
            }
            // Reached only when all three tables matched.
            return new RoomOpenHelper.ValidationResult(true, null);
        }

        @Override
        public void onPostMigrate(SupportSQLiteDatabase db) {
        }
    }

    @Override
    public ButterflyDao butterflyDao() {
        ButterflyDao butterflyDao;
        // Double-checked locking: once the DAO exists the fast path skips the lock, and the
        // re-check inside the lock stops two threads that both saw null from building two
        // instances. flowersDao and petalsDao follow the same pattern.
        if (this._butterflyDao != null) {
            return this._butterflyDao;
        }
        synchronized (this) {
            if (this._butterflyDao == null) {
                this._butterflyDao = new ButterflyDao_Impl(this);
            }
            butterflyDao = this._butterflyDao;
        }
        return butterflyDao;
    }

    @Override
    public void clearAllTables() {
        // Guards against running this blocking work on the main thread.
        super.assertNotMainThread();
        SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            // The three deletes commit together or not at all; if any throws,
            // setTransactionSuccessful is skipped and endTransaction rolls all of them back.
            super.beginTransaction();
            db.execSQL("DELETE FROM `butterflies`");
            db.execSQL("DELETE FROM `Flowers`");
            db.execSQL("DELETE FROM `Petals`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // After the transaction ends, a full WAL checkpoint copies logged changes into the
            // main file, and the cursor is closed at once because only the side effect matters.
            // VACUUM is skipped while an outer transaction is still open, since SQLite rejects
            // VACUUM inside a transaction.
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // The two empty maps mean no shadow tables and no view dependencies; observers are keyed
        // by the three table names listed here.
        return new InvalidationTracker(this, new HashMap(0), new HashMap(0), "butterflies", "Flowers", "Petals");
    }

    /**
     * The open helper comes from the configuration's factory, context and file name, with
     * RoomOpenHelper placed between it and SchemaDelegate so that schema events reach the
     * delegate.
     */
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Schema version is 3, as declared on AppDatabase. The first hash must equal the one
        // written to room_master_table in createAllTables.
        return configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(new RoomOpenHelper(configuration, new SchemaDelegate(3), "a68c035954368c6aed65c584eec6a801", "bd4b9742d7d40f86d667bf68986222d4")).build());
    }

    @Override
    public FlowersDao flowersDao() {
        FlowersDao flowersDao;
        if (this._flowersDao != null) {
            return this._flowersDao;
        }
        synchronized (this) {
            if (this._flowersDao == null) {
                this._flowersDao = new FlowersDao_Impl(this);
            }
            flowersDao = this._flowersDao;
        }
        return flowersDao;
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Every DAO reports an empty list, so no type converter classes need to be supplied.
        HashMap hashMap = new HashMap();
        hashMap.put(ButterflyDao.class, ButterflyDao_Impl.getRequiredConverters());
        hashMap.put(FlowersDao.class, FlowersDao_Impl.getRequiredConverters());
        hashMap.put(PetalsDao.class, PetalsDao_Impl.getRequiredConverters());
        return hashMap;
    }

    @Override
    public PetalsDao petalsDao() {
        PetalsDao petalsDao;
        if (this._petalsDao != null) {
            return this._petalsDao;
        }
        synchronized (this) {
            if (this._petalsDao == null) {
                this._petalsDao = new PetalsDao_Impl(this);
            }
            petalsDao = this._petalsDao;
        }
        return petalsDao;
    }
}
