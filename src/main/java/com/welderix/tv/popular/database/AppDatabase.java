/*
 * Opens app.db with a favs and a files table and sends every change through write, which runs them
 * on one background thread. After applying a change, write re-reads both tables in rowid order and
 * posts full lists to favs and files, so observers always get complete lists rather than changes.
 * The view models in this package reach these members directly.
 */
package com.welderix.tv.popular.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.lifecycle.MutableLiveData;

import com.welderix.tv.popular.Entities.Fav;
import com.welderix.tv.popular.Entities.File;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's SQLite database: favourite channels and saved M3U lists. Writes run one at a time
 * off the main thread; after each one both lists are read again into their LiveData.
 */
public class AppDatabase extends SQLiteOpenHelper {
    /**
     * Set with postValue from the writer thread; observers receive values on the main thread, and
     * quick successive posts may deliver only the last.
     */
    final MutableLiveData<List<Fav>> favs = new MutableLiveData<>();
    final MutableLiveData<List<File>> files = new MutableLiveData<>();
    /**
     * A single thread means changes run in the order queued and never overlap.
     */
    private final ExecutorService writer = Executors.newSingleThreadExecutor();

    public AppDatabase(Context context) {
        super(context, "app.db", null, 1);
        // An empty change: it opens or creates the database and fills both LiveData values with
        // what is stored.
        write(db -> { });
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // url is the key, so each favourite is stored once.
        db.execSQL("CREATE TABLE favs (url TEXT PRIMARY KEY)");
        // link is the key; selected holds 0 or 1 and is read back as nonzero = true.
        db.execSQL("CREATE TABLE files (link TEXT PRIMARY KEY, title TEXT, selected INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    void insert(String table, ContentValues values) {
        // CONFLICT_REPLACE removes any row with the same key before inserting, so saving an
        // existing link replaces its title and selected flag.
        write(db -> db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE));
    }

    void write(Change change) {
        writer.execute(() -> {
            SQLiteDatabase db = getWritableDatabase();
            // The change runs before the reads so the posted lists already include it.
            change.apply(db);
            List<Fav> favList = new ArrayList<>();
            try (Cursor c = db.rawQuery("SELECT url FROM favs ORDER BY rowid", null)) {
                while (c.moveToNext()) favList.add(new Fav(c.getString(0)));
            }
            List<File> fileList = new ArrayList<>();
            try (Cursor c = db.rawQuery("SELECT title, link, selected FROM files ORDER BY rowid", null)) {
                while (c.moveToNext()) fileList.add(new File(c.getString(0), c.getString(1), c.getInt(2) != 0));
            }
            favs.postValue(favList);
            files.postValue(fileList);
        });
    }

    interface Change {
        void apply(SQLiteDatabase db);
    }
}
