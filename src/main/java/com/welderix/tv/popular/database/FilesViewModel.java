package com.welderix.tv.popular.database;

import android.app.Application;
import android.content.ContentValues;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.welderix.tv.popular.App;
import com.welderix.tv.popular.Entities.File;

import java.util.List;

/**
 * Saved M3U lists, stored in the app's database. A list saved again under the same link replaces
 * the old row.
 */
public class FilesViewModel extends AndroidViewModel {
    private final AppDatabase database;

    public FilesViewModel(@NonNull Application application) {
        super(application);
        database = ((App) application).getDatabase();
    }

    public LiveData<List<File>> getAllFiles() {
        return database.files;
    }

    public void insert(File file) {
        ContentValues values = new ContentValues();
        values.put("title", file.getTitle());
        values.put("link", file.getLink());
        values.put("selected", file.isSelected());
        database.insert("files", values);
    }

    public void delete(File file) {
        database.write(db -> db.delete("files", "link = ?", new String[]{file.getLink()}));
    }

    /**
     * Marks this list as the default one and every other list as not.
     */
    public void select(File file) {
        database.write(db -> db.execSQL("UPDATE files SET selected = (link = ?)", new Object[]{file.getLink()}));
    }
}
