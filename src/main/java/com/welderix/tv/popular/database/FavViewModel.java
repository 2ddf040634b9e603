/*
 * Gives screens the favourite channels held by App's single AppDatabase and queues changes to
 * them. getAllFavs returns the database's shared LiveData, so every FavViewModel sees each
 * refresh; insert replaces a row with the same url and delete removes by url.
 */
package com.welderix.tv.popular.database;

import android.app.Application;
import android.content.ContentValues;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.welderix.tv.popular.App;
import com.welderix.tv.popular.Entities.Fav;

import java.util.List;

/**
 * Favourite channels, stored in the app's database.
 */
public class FavViewModel extends AndroidViewModel {
    private final AppDatabase database;

    public FavViewModel(@NonNull Application application) {
        super(application);
        database = ((App) application).getDatabase();
    }

    public LiveData<List<Fav>> getAllFavs() {
        return database.favs;
    }

    public void insert(Fav fav) {
        ContentValues values = new ContentValues();
        values.put("url", fav.getUrl());
        database.insert("favs", values);
    }

    public void delete(Fav fav) {
        database.write(db -> db.delete("favs", "url = ?", new String[]{fav.getUrl()}));
    }
}
