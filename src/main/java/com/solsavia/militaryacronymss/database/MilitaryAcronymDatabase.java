package com.solsavia.militaryacronymss.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solsavia.militaryacronymss.save.SaveItem;
import com.solsavia.militaryacronymss.search.SearchItem;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The offline store of searched acronyms and the saved acronyms.
 *
 * Every method is synchronized and gets the database inside the lock, opening it again when a
 * close came before, so a close from one thread (the search task) never takes the database away
 * from a read or write of another. The async writes run one after another on a single background
 * thread.
 */
public class MilitaryAcronymDatabase extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "military_acronyms.db";
    public static final int DATABASE_VERSION = 3;

    private static final String TABLE_OFFLINE = "offline";
    private static final String TABLE_SAVED = "saved";
    private static final String KEY_ACRONYM = "acronym";
    private static final String KEY_DEF = "def";
    private static final String KEY_TIME = "time";

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private SQLiteDatabase database;

    public MilitaryAcronymDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // NOCASE: an acronym matches in any case, and a row differing only in case is a duplicate
        db.execSQL("CREATE TABLE " + TABLE_OFFLINE + " (" + KEY_ACRONYM + " TEXT COLLATE NOCASE, "
                + KEY_DEF + " TEXT COLLATE NOCASE, UNIQUE (" + KEY_ACRONYM + ", " + KEY_DEF + "))");
        db.execSQL("CREATE TABLE " + TABLE_SAVED + " (" + KEY_ACRONYM + " TEXT, " + KEY_DEF + " TEXT, "
                + KEY_TIME + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_OFFLINE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SAVED);
        onCreate(db);
    }

    public synchronized boolean isOpen() {
        return database != null;
    }

    public synchronized void open() {
        database = getWritableDatabase();
    }

    @Override
    public synchronized void close() {
        super.close();
        database = null;
    }

    private synchronized SQLiteDatabase getDatabase() {
        if (database == null) {
            open();
        }
        return database;
    }

    /**
     * Items stored for this acronym, in any case.
     */
    public synchronized ArrayList<SearchItem> getAllOffline(String term) {
        ArrayList<SearchItem> items = new ArrayList<>();
        Cursor cursor = getDatabase().query(TABLE_OFFLINE, new String[] {KEY_ACRONYM, KEY_DEF},
                KEY_ACRONYM + " = ?", new String[] {term}, null, null, null);

        while (cursor.moveToNext()) {
            SearchItem item = new SearchItem();
            item.acronym = cursor.getString(0);
            item.def = cursor.getString(1);
            items.add(item);
        }
        cursor.close();

        return items;
    }

    /**
     * Stores the item unless it is stored already.
     */
    public synchronized void addOffline(SearchItem item) {
        ContentValues values = new ContentValues();
        values.put(KEY_ACRONYM, item.acronym);
        values.put(KEY_DEF, item.def);
        getDatabase().insertWithOnConflict(TABLE_OFFLINE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public synchronized boolean containsSave(String def) {
        return DatabaseUtils.queryNumEntries(getDatabase(), TABLE_SAVED, KEY_DEF + " = ?", new String[] {def}) > 0;
    }

    public synchronized ArrayList<SaveItem> getAllSaves() {
        ArrayList<SaveItem> items = new ArrayList<>();
        Cursor cursor = getDatabase().query(TABLE_SAVED, new String[] {KEY_ACRONYM, KEY_DEF, KEY_TIME},
                null, null, null, null, null);

        while (cursor.moveToNext()) {
            SaveItem item = new SaveItem();
            item.acronym = cursor.getString(0);
            item.def = cursor.getString(1);
            item.time = cursor.getLong(2);
            items.add(item);
        }
        cursor.close();

        return items;
    }

    public void addSaveAsync(final SaveItem item) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                addSave(item);
            }
        });
    }

    public void deleteSaveAsync(final String def) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                deleteSave(def);
            }
        });
    }

    public void deleteAllOfflineAsync() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                deleteAllOffline();
            }
        });
    }

    private synchronized void addSave(SaveItem item) {
        ContentValues values = new ContentValues();
        values.put(KEY_ACRONYM, item.acronym);
        values.put(KEY_DEF, item.def);
        values.put(KEY_TIME, item.time);
        getDatabase().insert(TABLE_SAVED, null, values);
    }

    private synchronized void deleteSave(String def) {
        getDatabase().delete(TABLE_SAVED, KEY_DEF + " = ?", new String[] {def});
    }

    private synchronized void deleteAllOffline() {
        getDatabase().delete(TABLE_OFFLINE, null, null);
    }
}
