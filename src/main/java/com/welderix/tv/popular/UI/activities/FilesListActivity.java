/*
 * Activity that only inflates the activity_files_list layout when it is created and adds no other
 * behaviour of its own.
 */
package com.welderix.tv.popular.UI.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.welderix.tv.popular.R;

public class FilesListActivity extends AppCompatActivity {

    public static String encodedApiUrl = "aHR0cHM6Ly9hcGkubnBvaW50LmlvL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_files_list);
    }
}
