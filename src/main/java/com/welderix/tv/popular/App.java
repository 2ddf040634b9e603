package com.welderix.tv.popular;

import android.app.Application;

import com.welderix.tv.popular.database.AppDatabase;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The application. Screens and fragments run their fetches on executorService; the database is
 * opened on first use and lives as long as the process.
 */
public class App extends Application {
    public ExecutorService executorService = Executors.newCachedThreadPool();
    private AppDatabase database;

    public synchronized AppDatabase getDatabase() {
        if (database == null) database = new AppDatabase(this);
        return database;
    }
}
